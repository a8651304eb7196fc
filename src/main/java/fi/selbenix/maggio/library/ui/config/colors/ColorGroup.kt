package fi.selbenix.maggio.library.ui.config.colors

import android.graphics.Color

/**
 * Pair of colors with one variant for dark mode and one for light mode.
 *
 * @param dark The [Color] to use in dark mode.
 * @param light The [Color] to use in light mode.
 */
data class ColorGroup(val dark: Int, val light: Int) {
    companion object {
        /**
         * Dark mode draws white on black, light mode black on white.
         */
        val defaultForeground = ColorGroup(Color.WHITE, Color.BLACK)
        val defaultBackground = ColorGroup(Color.BLACK, Color.WHITE)
    }
}
