/*
 * Exposes a laid-out item's frame edges, midpoints and baselines by name for expression
 * evaluation.
 */
package fi.selbenix.maggio.library.n3k

data class ArticleRelativePositionedItem(
    val frame: LayoutRect,
    val firstBaseline: Double?,
    val lastBaseline: Double?,
) : EvaluationNamespace {
    override fun get(name: String): Any? {
        return when (name) {
            "x", "minX" -> frame.x
            "y", "minY" -> frame.y
            "width" -> frame.width
            "height" -> frame.height
            "midX" -> frame.midX
            "midY" -> frame.midY
            "maxX" -> frame.maxX
            "maxY" -> frame.maxY
            "baseline", "firstBaseline" -> firstBaseline?.let { it + frame.y } ?: frame.maxY
            "lastBaseline" -> lastBaseline?.let { it + frame.y } ?: frame.maxY
            else -> null
        }
    }
}
