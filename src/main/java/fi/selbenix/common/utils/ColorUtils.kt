package fi.selbenix.common.utils

import android.graphics.Color
import kotlin.math.sqrt

/** Colour helpers that androidx's ColorUtils lacks. */
object ColorUtils {
    /**
     * Brightness as the eye sees it, from 0 (black) to 1 (white): the weighted root mean square of
     * the red, green and blue channels.
     */
    @JvmStatic
    fun perceivedBrightness(color: Int): Double {
        val red = Color.red(color) / 255.0
        val green = Color.green(color) / 255.0
        val blue = Color.blue(color) / 255.0
        return sqrt(0.299 * red * red + 0.587 * green * green + 0.114 * blue * blue)
    }

    /** The colour with its red and blue channels swapped, for surfaces that take ABGR. */
    @JvmStatic
    fun argb2abgr(color: Int): Int =
        (color and 0xFF00FF00.toInt()) or ((color and 0xFF) shl 16) or ((color shr 16) and 0xFF)
}
