/*
 * Holds mutable view state, and as a namespace it answers only "width", read from the current
 * bounds, and null for any other name.
 */
package fi.selbenix.maggio.library.n3k

data class ViewInfo(
    var colorMode: ColorMode,
    var scale: Double,
    var bounds: LayoutRect
) : EvaluationNamespace {
    override fun get(name: String): Any? {
        return when (name) {
            "width" -> bounds.width
            else -> null
        }
    }
}
