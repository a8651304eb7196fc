package fi.selbenix.maggio.library.model

/**
 * The appconfig's "settings_development_screen": the items of the development screen, in order
 * (read by [SettingsDevelopmentScreenConfigParser]).
 */
data class SettingsDevelopmentScreenConfig(val items: List<Item>) {

    /**
     * An item shows [text]. A [Button] runs [script] when tapped; a [Text] runs it to show the
     * value that the script leaves in its `scriptOutput` global after the text.
     */
    sealed class Item {
        abstract val text: String
        abstract val script: String

        data class Button(override val text: String, override val script: String) : Item()

        data class Text(override val text: String, override val script: String) : Item()
    }
}
