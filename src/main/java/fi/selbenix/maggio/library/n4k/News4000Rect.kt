package fi.selbenix.maggio.library.n4k

/**
 * Rectangle with `x` and `y` at its top-left corner.
 */
data class News4000Rect(val x: Double, val y: Double, val width: Double, val height: Double) {
    /**
     * Since y is the top edge, this is the bottom edge.
     */
    val bottom: Double
        get() = y + height
    val size: News4000Size
        get() = News4000Size(width, height)
}
