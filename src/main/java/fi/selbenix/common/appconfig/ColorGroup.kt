package fi.selbenix.common.appconfig

import android.content.Context
import android.graphics.Color
import android.os.Parcelable

import fi.selbenix.common.R
import fi.selbenix.common.utils.isDarkModeEnabled
import kotlinx.parcelize.Parcelize

/**
 * Pair of colors with one variant for dark mode and one for light mode.
 *
 * @param dark The [Color] to use in dark mode.
 * @param light The [Color] to use in light mode.
 */
@Parcelize
data class ColorGroup(val dark: Int, val light: Int) : Parcelable {
    /** One color for both modes. */
    constructor(color: Int) : this(color, color)

    /**
     * The dark variant only when the app allows dark colors and the device is in dark mode; a
     * null context gives the light variant.
     */
    fun colorForCurrentTheme(context: Context?): Int =
        if (context != null && allowDarkColors(context) && isDarkModeEnabled(context)) dark else light

    companion object {
        /**
         * Dark mode draws white on black, light mode black on white.
         */
        val defaultForeground = ColorGroup(Color.WHITE, Color.BLACK)
        val defaultBackground = ColorGroup(Color.BLACK, Color.WHITE)
        val transparent = ColorGroup(Color.TRANSPARENT)

        fun allowDarkColors(context: Context): Boolean =
            context.resources.getBoolean(R.bool.richie_allow_dark_mode)
    }
}
