/*
 * Pairs a fallback text color with an optional resolved gradient.
 */
package fi.selbenix.maggio.library.ui

internal data class ResolvedTextPaint(
    val fallbackColor: Int,
    val gradient: ResolvedLinearGradient?,
)
