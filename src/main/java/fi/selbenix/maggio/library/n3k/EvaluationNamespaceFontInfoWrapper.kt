/*
 * Derives font measurements from a text style. Line height is bottom minus top plus leading, and
 * cap height negates the top metric.
 */
package fi.selbenix.maggio.library.n3k

internal data class EvaluationNamespaceFontInfoWrapper(
    val textStyle: DisplayTextStyle,
) : EvaluationNamespace {
    override fun get(property: String): Any? {
        return when (property) {
            "pointSize" -> textStyle.font.fontDescriptor.size
            "lineHeight" -> textStyle.font.metrics.run { bottom - top + leading }
            "capHeight" -> -textStyle.font.metrics.top
            else -> null
        }
    }
}
