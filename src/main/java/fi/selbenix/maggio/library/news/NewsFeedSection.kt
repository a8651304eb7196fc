/*
 * Gson model of a feed section with an optional name and background color group.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup

data class NewsFeedSection(
    @SerializedName("background_color") val backgroundColor: ColorGroup?,
    @SerializedName("name") val name: String?,
)
