package fi.selbenix.maggio.library.ui

/**
 * The kinds of settings list rows. The list's view types are these ordinals, a button group adding
 * its button count to BUTTON_GROUP's, so BUTTON_GROUP stays the last entry.
 */
enum class SettingsItemType {
    APP_VERSION,
    TOGGLE,
    BUTTON_GROUP,
}
