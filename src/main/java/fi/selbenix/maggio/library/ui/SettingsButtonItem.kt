package fi.selbenix.maggio.library.ui

/**
 * An entry of a settings button group: a button, or a progress row with its cancel button.
 */
sealed interface SettingsButtonItem
