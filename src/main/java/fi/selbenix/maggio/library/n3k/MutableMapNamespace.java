/*
 * Writable namespace backed directly by the given map, so set also changes that map for anything
 * else holding it. copy builds a new namespace over the map returned by copyMutableMap.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;
import java.util.Map;

public final class MutableMapNamespace implements EvaluationNamespaceWritable {
    private Map<String, Object> values;

    public final Map<String, Object> getValues() {
        return this.values;
    }

    @Override
    public MutableMapNamespace copy() {
        Map copiedValues = EvaluationNamespaceKt.copyMutableMap(this.values);
        return new MutableMapNamespace(copiedValues);
    }

    @Override
    public Object get(String memberName) {
        // Missing names and names stored with a null value both read as null.
        return this.values.get(memberName);
    }

    @Override
    public void set(String memberName, Object value) {
        this.values.put(memberName, value);
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespaceWritable.super.value(members);
    }

    public MutableMapNamespace(Map<String, Object> values) {
        this.values = values;
    }
}
