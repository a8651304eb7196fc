/*
 * Describes the rows of a settings list as a closed set of data classes, each passing its own
 * fixed itemType tag up to the shared superclass so consumers can read the tag without checking
 * the subclass.
 */
package fi.selbenix.maggio.library.ui

import android.text.SpannableString

sealed class SettingsViewModelItem(val itemType: SettingsItemType) {

    data class Toggle(
        val title: String,
        val description: String,
        val toggleStrings: List<String>,
        val selectedIndex: Int,
        val toggleType: ToggleType,
        val uiConfig: UiConfig? = null
    ) : SettingsViewModelItem(itemType = SettingsItemType.TOGGLE)

    /**
     * Only title and items must be given, and title may itself be null; every layout override
     * defaults to null and both padding flags default to false.
     */
    data class ButtonGroup(
        val title: String?,
        val items: List<SettingsButtonItem>,
        val description: String? = null,
        val uiConfig: UiConfig? = null,
        val buttonSpacing: Int? = null,
        val titleAlignment: TextAlignment? = null,
        val titleVerticalMargin: VerticalMargin? = null,
        val descriptionAlignment: TextAlignment? = null,
        val descriptionVerticalMargin: VerticalMargin? = null,
        val zeroTopContainerPadding: Boolean = false,
        val zeroBottomContainerPadding: Boolean = false
    ) : SettingsViewModelItem(itemType = SettingsItemType.BUTTON_GROUP)

    /**
     * Callers may pass only the text, since each instance gets a fresh default
     * SettingsButton.AppVersion.
     */
    data class AppVersion(
        val text: SpannableString,
        val button: SettingsButton.AppVersion = SettingsButton.AppVersion()
    ) : SettingsViewModelItem(itemType = SettingsItemType.APP_VERSION)
}
