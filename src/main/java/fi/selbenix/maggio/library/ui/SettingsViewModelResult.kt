package fi.selbenix.maggio.library.ui

/**
 * What building the settings model gave: a New model to show in full, or the previous model
 * Updated in place at the listed row indexes.
 */
sealed class SettingsViewModelResult {
    abstract val viewModel: SettingsViewModel

    data class New(override val viewModel: SettingsViewModel) : SettingsViewModelResult()

    data class Updated(
        val model: SettingsViewModel,
        val indexesChanged: List<Int>,
    ) : SettingsViewModelResult() {
        override val viewModel: SettingsViewModel get() = model
        val updatedIndexes: List<Int> get() = indexesChanged
    }
}
