package fi.selbenix.maggio.library.ui.config

/**
 * The status bar style in the light and in the dark theme.
 */
data class StatusBarStyles(
    val light: StatusBarStyle?,
    val dark: StatusBarStyle?,
) {
    /**
     * Whether the status bar gets the light appearance (dark icons) in the current theme; null
     * when no style or the default style applies, so the appearance is left as it is.
     */
    fun isAppearanceLightStatusBars(isDarkModeEnabled: Boolean): Boolean? =
        when (if (isDarkModeEnabled) dark else light) {
            StatusBarStyle.LightAppearance -> true
            StatusBarStyle.DarkAppearance -> false
            StatusBarStyle.Default, null -> null
        }
}
