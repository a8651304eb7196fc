package fi.selbenix.maggio.library.ui

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

/**
 * A rounded rectangle filled with [innerColor] and outlined with a [borderWidth] px stroke in
 * [borderColor]; radius and width are in pixels.
 */
fun createRoundBorderBackground(
    radius: Float,
    @ColorInt innerColor: Int,
    borderWidth: Float,
    @ColorInt borderColor: Int,
): Drawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    cornerRadius = radius
    setColor(innerColor)
    setStroke(borderWidth.toInt(), borderColor)
}
