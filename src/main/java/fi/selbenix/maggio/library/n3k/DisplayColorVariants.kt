/*
 * Pairs a light-mode and a dark-mode packed color int and picks one by ColorMode. The companion
 * builds pairs from one shared value, an optional ColorGroup or a ColorVariants spec.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.n3k.ColorVariants

data class DisplayColorVariants(val light: Int, val dark: Int) {
    fun color(mode: ColorMode): Int = when (mode) {
        ColorMode.LIGHT -> light
        ColorMode.DARK -> dark
    }

    companion object {
        val clear: DisplayColorVariants = DisplayColorVariants(0, 0)

        fun single(value: Int) = DisplayColorVariants(value, value)
        /**
         * A null group yields null, not clear.
         */
        fun fromColorGroup(value: ColorGroup?): DisplayColorVariants? = value?.let { DisplayColorVariants(it.light, it.dark) }
        fun specColors(color: ColorVariants) = DisplayColorVariants(color.light.asColorInt, color.dark.asColorInt)
    }

    fun toColorGroup(): ColorGroup = ColorGroup(dark, light)
}
