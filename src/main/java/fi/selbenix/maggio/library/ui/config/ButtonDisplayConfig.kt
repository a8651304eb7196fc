/*
 * Holds a button's styling as read by Gson, where each property comes from the snake_case JSON key
 * named in its SerializedName annotation.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.FontConfig

data class ButtonDisplayConfig(
    @SerializedName("font") val font: FontConfig,
    @SerializedName("text_color") val textColor: ColorGroup,
    @SerializedName("background_color") val backgroundColor: ColorGroup,
    @SerializedName("border_color") val borderColor: ColorGroup,
    @SerializedName("all_caps") val allCaps: Boolean,
)
