package fi.selbenix.maggio.library.ui.config

/**
 * How the bottom tab bar is laid out.
 */
enum class NavigationBarStyle(val configValue: String) {
    /** Floating pill. */
    PILL("pill"),

    /** Flat bar. */
    STANDARD("standard");

    companion object {
        /** An unrecognized or missing value falls back to [PILL]. */
        fun fromConfigValue(value: String?): NavigationBarStyle =
            entries.firstOrNull { it.configValue == value } ?: PILL
    }
}
