package fi.selbenix.maggio.library.ui

/**
 * The gradient may be null, but fallbackColor is always present.
 */
private data class ResolvedTextPaint(
    val fallbackColor: Int,
    val gradient: ResolvedLinearGradient?,
)
