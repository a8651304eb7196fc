package fi.selbenix.maggio.library.n4k

/**
 * Metrics of one font.
 */
data class News4000FontMetrics(
    /** Height of flat capitals above the baseline. */
    val capHeight: Double,
    /** The size of the font, in points. */
    val pointSize: Double,
    /** The font's line height. */
    val lineHeight: Double,
)
