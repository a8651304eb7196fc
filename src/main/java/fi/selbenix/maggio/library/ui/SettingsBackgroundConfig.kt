/*
 * Describes a settings background by its corner radius, fill, stroke width and stroke paint.
 */
package fi.selbenix.maggio.library.ui

import androidx.annotation.ColorInt

data class SettingsBackgroundConfig(
    val radius: Float,
    val fill: BackgroundPaint,
    val strokeWidth: Float,
    val stroke: BackgroundPaint,
) {
    /**
     * Shorthand for flat colors: it wraps each color int in BackgroundPaint.Solid.
     */
    constructor(
        radius: Float,
        @ColorInt fillColor: Int,
        strokeWidth: Float,
        @ColorInt strokeColor: Int,
    ) : this(
        radius = radius,
        fill = BackgroundPaint.Solid(fillColor),
        strokeWidth = strokeWidth,
        stroke = BackgroundPaint.Solid(strokeColor),
    )
}
