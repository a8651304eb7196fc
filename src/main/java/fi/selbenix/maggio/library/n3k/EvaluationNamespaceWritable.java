/*
 * Extends the read-only namespace with set and copy; the static helper only forwards value lookups
 * to the shared path-walking implementation in EvaluationNamespace after the same null check on
 * name.
 */
package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public interface EvaluationNamespaceWritable extends EvaluationNamespace {
    void set(@NonNull String name, Object value);
    EvaluationNamespaceWritable copy();

    final class DefaultImpls {
        public static Object value(EvaluationNamespaceWritable writable, @NonNull List<String> name) throws EvaluationError.EmptyName {
            Intrinsics.checkNotNullParameter(name, "name");
            return EvaluationNamespace.DefaultImpls.value(writable, name);
        }
    }
}
