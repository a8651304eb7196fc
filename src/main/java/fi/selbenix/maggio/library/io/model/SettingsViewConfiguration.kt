/*
 * Describes how the settings view is styled and which extra groups it shows, as a tree of
 * immutable data classes. Each property is bound to a snake_case JSON key through Gson's
 * SerializedName. DisplayConfig gathers fonts, per-key button and toggle styles, colors and
 * optional news cache buttons, reusing the sibling Colors and ToggleDisplayConfig types.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.FontConfig
import fi.selbenix.maggio.library.ui.config.ButtonDisplayConfig

/**
 * Both properties are nullable, so either section may be absent from the JSON.
 */
data class SettingsViewConfiguration(
        @SerializedName("display_config")
        val displayConfig: DisplayConfig?,
        @SerializedName("extra_groups")
        val extraGroups: List<SettingsViewGroup>?,
) {
    /**
     * Contains display configs for various user interface elements in the settings view.
     */
    data class DisplayConfig(
            @SerializedName("groups_title_font")
            val groupsTitleFont: FontConfig,
            @SerializedName("help_font")
            val helpFont: FontConfig?,
            @SerializedName("buttons")
            val buttons: Map<String, ButtonDisplayConfig>,
            @SerializedName("toggles")
            val toggles: Map<String, ToggleDisplayConfig>,
            @SerializedName("colors")
            val colors: Colors,
            @SerializedName("news_cache")
            val newsCache: NewsCache?
    ) {
        /**
         * Styles for the two news cache buttons; the whole block is optional through the nullable
         * newsCache property.
         */
        data class NewsCache(
                @SerializedName("cache_button")
                val cacheButton: ButtonDisplayConfig,
                @SerializedName("delete_button")
                val deleteButton: ButtonDisplayConfig
        )
    }

    /**
     * Declared in the outer class but used only by DisplayConfig.colors; each entry is a
     * ColorGroup for one area of the view.
     */
    data class Colors(
            @SerializedName("background")
            val background: ColorGroup,
            @SerializedName("groups_background")
            val groupsBackground: ColorGroup,
            @SerializedName("groups_border")
            val groupsBorder: ColorGroup,
            @SerializedName("groups_title")
            val groupsTitle: ColorGroup,
            @SerializedName("help_text")
            val helpText: ColorGroup,
    )

    /**
     * Type of the values in DisplayConfig.toggles, one per string key, pairing a font with a
     * selection ColorGroup.
     */
    data class ToggleDisplayConfig(
            @SerializedName("font")
            val font: FontConfig,
            @SerializedName("selection_color")
            val selectionColor: ColorGroup
    )
}
