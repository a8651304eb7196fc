/*
 * Describes a background fill as either one ARGB color integer or a resolved linear gradient.
 */
package fi.selbenix.maggio.library.ui

public sealed interface BackgroundPaint {
    public companion object {
        // Fully transparent ARGB color
        public val transparent: BackgroundPaint = Solid(0)
    }

    public data class Solid(val color: Int) : BackgroundPaint
    public data class Gradient(val gradient: ResolvedLinearGradient) : BackgroundPaint
}
