/*
 * Views a value as a List. A List is returned as is, an EvaluationNamespaceCollectionWrapper
 * yields its collection, and anything else, null included, yields null.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

public final class EvaluationNamespaceCollectionWrapperKt {
    public static final List<?> asList(Object items) {
        List<?> list = items instanceof List ? (List) items : null;
        if (list == null) {
            EvaluationNamespaceCollectionWrapper wrapper = items instanceof EvaluationNamespaceCollectionWrapper ? (EvaluationNamespaceCollectionWrapper) items : null;
            if (wrapper != null) {
                return wrapper.getCollection();
            }
            return null;
        }
        return list;
    }
}
