package fi.selbenix.maggio.library.n3k

import android.content.Context
import android.content.res.Configuration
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

/** The colours that the layouts use: dark while the app's night mode is on. */
fun colorMode(context: Context): ColorMode =
    if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        ColorMode.DARK
    } else {
        ColorMode.LIGHT
    }
