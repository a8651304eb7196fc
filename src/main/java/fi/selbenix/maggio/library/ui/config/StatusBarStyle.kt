/*
 * Maps a config string to a status bar style, where "black" gives LightAppearance and "white"
 * gives DarkAppearance.
 */
package fi.selbenix.maggio.library.ui.config

enum class StatusBarStyle {
    LightAppearance,
    DarkAppearance,
    Default,
    ;

    companion object {
        fun fromString(string: String?): StatusBarStyle? =
            when (string) {
                "black" -> LightAppearance
                "white" -> DarkAppearance
                "default" -> Default
                else -> {
                    // The match is exact and case-sensitive, so null, "Black" or any other string
                    // lands here and returns null after the fail call.
                    FailReason.fail("Unknown value: $string")
                    null
                }
            }
    }
}
