/*
 * Read-only two-layer lookup in which local values shadow constants of the same name. For example,
 * if both define color, the local value is returned. A name that the local layer maps to null
 * falls back to the constant.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

public final class ReadOnlySplitNamespace implements EvaluationNamespace {
    private final EvaluationNamespace constants;
    private final EvaluationNamespace localValues;

    public final EvaluationNamespace getConstants() {
        return this.constants;
    }

    public final EvaluationNamespace getLocalValues() {
        return this.localValues;
    }

    @Override
    public Object get(String memberName) {
        Object value = this.localValues.get(memberName);
        if (value == null) {
            value = this.constants.get(memberName);
        }

        return value;
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }

    public ReadOnlySplitNamespace(EvaluationNamespace constants, EvaluationNamespace localValues) {
        this.constants = constants;
        this.localValues = localValues;
    }
}
