package fi.selbenix.maggio.library.n3k

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

/**
 * Lays the view out at the frame, given in points: its size through its layout params, its place
 * in its parent through its position.
 */
fun View.setFrame(frame: LayoutRect) = setFrame(frame.x, frame.y, frame.width, frame.height)

fun View.setFrame(x: Double, y: Double, width: Double, height: Double) {
    val params = layoutParams ?: ViewGroup.LayoutParams(0, 0)
    params.width = width.dpToPixels().roundToInt()
    params.height = height.dpToPixels().roundToInt()
    layoutParams = params
    setOrigin(x, y)
}

/** Moves the view to the point, in points, keeping its size. */
fun View.setOrigin(origin: LayoutPoint) = setOrigin(origin.x, origin.y)

private fun View.setOrigin(x: Double, y: Double) {
    this.x = x.dpToPixels().toFloat()
    this.y = y.dpToPixels().toFloat()
}

/** The colours that the layouts use: dark while the app's night mode is on (light without a context). */
fun colorMode(context: Context?): ColorMode =
    if (context != null && (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        ColorMode.DARK
    } else {
        ColorMode.LIGHT
    }

/** The frame, given in points, as a rect in pixels, written into [into] (a new rect by default). */
fun LayoutRect.toAndroidRectInPixels(into: Rect = Rect()): Rect =
    into.apply {
        set(
            x.dpToPixels().roundToInt(),
            y.dpToPixels().roundToInt(),
            (x + width).dpToPixels().roundToInt(),
            (y + height).dpToPixels().roundToInt(),
        )
    }
