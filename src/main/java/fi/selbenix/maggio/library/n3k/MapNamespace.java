/*
 * Read-only namespace over a string-keyed map, whose contents can be replaced wholesale by merging
 * in another map namespace.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapNamespace implements EvaluationNamespace {
    private Map<String, ? extends Object> values;

    public final Map<String, Object> getValues() {
        return (Map<String, Object>) this.values;
    }

    public final void overrideWith(MapNamespace namespace) {
        // Merging goes into a fresh mutable copy, so the map passed to the constructor is left
        // untouched. On duplicate keys, the argument's value wins.
        Map merged = MapsKt.toMutableMap(this.values);
        merged.putAll(namespace.values);
        this.values = merged;
    }

    @Override
    public Object get(String memberName) {
        return this.values.get(memberName);
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }

    public MapNamespace(Map<String, ? extends Object> values) {
        this.values = values;
    }

    public MapNamespace() {
        this(MapsKt.emptyMap());
    }
}
