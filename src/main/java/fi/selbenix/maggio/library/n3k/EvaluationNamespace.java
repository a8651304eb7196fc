/*
 * Resolves nested names against a namespace: the first element is looked up with get, and each
 * further element is looked up inside the previous value after that value is converted to a
 * namespace. Implementers supply only get. value walks the path recursively and turns every lookup
 * failure into null, throwing only for an empty name.
 */
package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public interface EvaluationNamespace {

    /**
     * Returns the value with the given name or a subfield thereof, or null if it can't be
     * found or the value doesn't match what the name requires. Nested names are given as
     * consecutive list elements.
     *
     * @throws EvaluationError.EmptyName if the name is empty.
     */
    default Object value(@NonNull List<String> name) throws EvaluationError.EmptyName {
        return DefaultImpls.value(this, name);
    }

    Object get(String key);

    final class DefaultImpls {
        /**
         * Throws when a segment is missing or when an intermediate value cannot act as a
         * namespace; a nested failure is rewrapped with the outer variable name, so the cause
         * chain follows the path.
         */
        private static Object contextValue(EvaluationNamespace namespace, String variable, List remaining) throws EvaluationError.BadType, NameLookupInContextFailed {
            Object value = namespace.get(variable);
            if (value == null)
                throw new NameLookupInContextFailed(variable, null);
            // With no segments left, the value found for this variable is itself the result.
            String next = (String) CollectionsKt.firstOrNull(remaining);
            if (next != null) {
                EvaluationNamespace nestedNamespace = ExpressionEvaluatorKt.asNamespace(value);
                if (nestedNamespace == null)
                    throw new EvaluationError.BadType("EvaluationNamespace", Reflection.getOrCreateKotlinClass(value.getClass()).toString());

                Object nestedValue;
                try {
                    nestedValue = contextValue(nestedNamespace, next, CollectionsKt.drop(remaining, 1));
                } catch (Exception inner) {
                    throw new NameLookupInContextFailed(variable, inner);
                }
                if (nestedValue != null) {
                    value = nestedValue;
                }
            }

            return value;
        }

        public static Object value(EvaluationNamespace namespace, @NonNull List<String> name) throws EvaluationError.EmptyName {
            Intrinsics.checkNotNullParameter(name, "name");
            String variable = CollectionsKt.firstOrNull(name);
            if (variable == null) {
                throw EvaluationError.EmptyName.INSTANCE;
            }

            Object result = null;
            try {
                result = contextValue(namespace, variable, CollectionsKt.drop(name, 1));
            } catch (Exception e) {}
            return result;
        }
    }
}
