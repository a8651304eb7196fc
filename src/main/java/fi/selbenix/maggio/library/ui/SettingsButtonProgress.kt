/*
 * Pairs a progress value with a cancel button as one SettingsButtonItem.
 */
package fi.selbenix.maggio.library.ui

data class SettingsButtonProgress(
    val progress: Int,
    val cancelButton: SettingsButton,
) : SettingsButtonItem
