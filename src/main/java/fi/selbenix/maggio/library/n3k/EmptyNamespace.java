/*
 * Shared singleton namespace in which every member name resolves to null; usable as a neutral
 * fallback layer.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

public final class EmptyNamespace implements EvaluationNamespace {
    public static final EmptyNamespace INSTANCE = new EmptyNamespace();

    /**
     * The private constructor keeps INSTANCE the only object.
     */
    private EmptyNamespace() { }

    @Override
    public Object get(String memberName) {
        return null;
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }
}
