/*
 * Exposes a list to expressions through a single "count" property; any other name yields null.
 */
package fi.selbenix.maggio.library.n3k

internal data class EvaluationNamespaceCollectionWrapper(
    val collection: List<*>,
) : EvaluationNamespace {
    override fun get(property: String): Any? {
        return when (property) {
            "count" -> collection.size
            else -> null
        }
    }
}
