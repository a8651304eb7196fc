package fi.selbenix.common.notifications

import com.google.gson.annotations.SerializedName
import java.net.URL

/**
 * The appconfig's push_notifications_configuration, read by Gson. A topic without a name is not
 * shown to the user; one with auto_enable is subscribed to without asking when a settings asset
 * takes the place of the built-in settings screen. Push tokens and topics are registered at
 * registration_url under app_id; request_permission_on_launch asks for the notification permission
 * when the library opens.
 */
class PushNotificationsConfiguration(
    @SerializedName("asset_name") val assetName: String? = null,
    @SerializedName("topics_description") val topicsDescription: String = "",
    @SerializedName("topics") val topics: List<Topic> = emptyList(),
    @SerializedName("registration_url") val registrationUrl: URL? = null,
    @SerializedName("app_id") val appId: String = "",
    @SerializedName("request_permission_on_launch") val requestPermissionOnLaunch: Boolean = false,
) {
    class Topic(
        @SerializedName("id") val id: String = "",
        @SerializedName("name") val name: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("auto_enable") val autoEnable: Boolean = false,
    )
}
