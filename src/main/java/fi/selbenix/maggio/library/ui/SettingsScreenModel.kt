package fi.selbenix.maggio.library.ui

import fi.selbenix.common.appconfig.ColorGroup

/**
 * The rows of the settings screen, its configured background colour and the default look of its
 * cards.
 */
class SettingsViewModel(
    val items: List<SettingsViewModelItem>,
    background: ColorGroup?,
    uiConfig: UiConfig,
) {
    val backgroundColor: ColorGroup? = background
    val uiDefaults: UiConfig = uiConfig
}
