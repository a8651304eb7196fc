package fi.selbenix.maggio.library.ui.config

/**
 * A two-state top bar button (the bookmark): its look when on and when off.
 */
data class ToggleButtonConfig(
    val selected: ButtonConfig,
    val unselected: ButtonConfig,
)
