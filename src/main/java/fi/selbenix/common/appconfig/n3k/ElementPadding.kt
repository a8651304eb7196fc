package fi.selbenix.common.appconfig.n3k

/**
 * Padding around an element: one amount for every side, vertical and horizontal amounts, or one
 * amount per side.
 */
sealed class ElementPadding {
    data class Single(val padding: ParsedPadding) : ElementPadding()

    data class Directional(val vertical: ParsedPadding, val horizontal: ParsedPadding) : ElementPadding()

    data class AllSides(
        val top: ParsedPadding,
        val right: ParsedPadding,
        val bottom: ParsedPadding,
        val left: ParsedPadding,
    ) : ElementPadding()
}
