/*
 * Layers three namespaces for lookup: values written through this object first, then constants,
 * then the writable base. Each write goes both to the base and to the override layer. A written
 * name therefore shadows a constant of the same name on later reads, while the base still records
 * it.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

public final class BindingsNamespace implements EvaluationNamespaceWritable {
    private EvaluationNamespaceWritable base;
    private final EvaluationNamespace constants;
    private SplitNamespace overrides;

    public BindingsNamespace(EvaluationNamespaceWritable base, EvaluationNamespace constants) {
        this.base = base;
        this.constants = constants;
        // Overrides start empty over EmptyNamespace, so until the first set every read falls
        // through to constants and then base.
        this.overrides = new SplitNamespace(EmptyNamespace.INSTANCE, java.util.Collections.emptyMap());
    }

    @Override
    public EvaluationNamespaceWritable copy() {
        // The copy duplicates the base, and the constants only when they are writable. Read-only
        // constants are shared, and the copy starts with empty overrides.
        EvaluationNamespaceWritable baseCopy = this.base.copy();
        EvaluationNamespace constantsCopy = this.constants;
        EvaluationNamespaceWritable writableConstants = constantsCopy instanceof EvaluationNamespaceWritable ? (EvaluationNamespaceWritable) constantsCopy : null;
        if (writableConstants != null) {
            constantsCopy = writableConstants.copy();
            if (constantsCopy != null) {
                return new BindingsNamespace(baseCopy, constantsCopy);
            }
        }
        constantsCopy = this.constants;
        return new BindingsNamespace(baseCopy, constantsCopy);
    }

    @Override
    public Object get(String memberName) {
        Object value = this.overrides.get(memberName);
        // Null means absent at each layer, so a stored null also falls through to the next layer.
        if (value == null) {
            value = this.constants.get(memberName);
            if (value == null) {
                value = this.base.get(memberName);
            }
        }
        return value;
    }

    @Override
    public void set(String memberName, Object value) {
        this.base.set(memberName, value);
        this.overrides.set(memberName, value);
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespaceWritable.super.value(members);
    }
}
