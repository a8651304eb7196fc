/*
 * Exposes a text style whose only property, "font", returns a font-info namespace that is built on
 * first request and then reused.
 */
package fi.selbenix.maggio.library.n3k

@Suppress("SpellCheckingInspection")
internal data class EvaluationNamespaceTextStyleWrapper(
    val textStyle: DisplayTextStyle,
) : EvaluationNamespace {
    val fontInfo: EvaluationNamespaceFontInfoWrapper by lazy {
        EvaluationNamespaceFontInfoWrapper(textStyle)
    }

    override fun get(property: String): Any? {
        return when (property) {
            "font" -> fontInfo
            else -> null
        }
    }
}
