package fi.selbenix.common.notifications

import com.google.gson.annotations.SerializedName

/**
 * The appconfig's push_notifications_configuration, read by Gson. A topic without a name is not
 * shown to the user; one with auto_enable is subscribed to without asking when a settings asset
 * takes the place of the built-in settings screen.
 */
class PushNotificationsConfiguration(
    @SerializedName("asset_name") val assetName: String? = null,
    @SerializedName("topics_description") val topicsDescription: String? = null,
    @SerializedName("topics") val topics: List<Topic> = emptyList(),
) {
    class Topic(
        @SerializedName("id") val id: String = "",
        @SerializedName("name") val name: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("auto_enable") val autoEnable: Boolean = false,
    )
}
