/*
 * Resolves colors to ARGB ints for dark or light mode.
 */
package fi.selbenix.maggio.library.n4k

sealed interface News4000Color {
    fun argb(isDark: Boolean): Int

    data class DarkLight(
        val dark: News4000Rgba?,
        val light: News4000Rgba?,
    ) : News4000Color {
        /**
         * Uses the requested mode's color, else the other mode's, else 0 when both are null.
         */
        override fun argb(isDark: Boolean): Int =
            (if (isDark) dark ?: light else light ?: dark)?.argb ?: 0
    }

    data class Single(
        val rgba: News4000Rgba,
    ) : News4000Color {
        override fun argb(isDark: Boolean): Int =
            rgba.argb
    }
}
