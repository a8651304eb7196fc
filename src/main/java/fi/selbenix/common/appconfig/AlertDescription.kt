package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName
import java.net.URL
import java.util.Date

/** An alert that the config asks the app to show, with how often it nags. */
class AlertDescription(
    @SerializedName("identifier")
    val identifier: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("buttons")
    val buttons: List<Button> = emptyList(),
    @SerializedName("nag_type")
    val nagType: NagType? = null,
    /** Apps whose version code is above this never see the alert. */
    @SerializedName("max_version")
    val maxVersion: Int? = null,
    @SerializedName("modified")
    val modified: Date? = null,
) {
    enum class NagType {
        @SerializedName("never") NEVER,
        @SerializedName("once") ONCE,
        @SerializedName("always") ALWAYS,
        @SerializedName("always_quit") ALWAYS_QUIT,
    }

    class Button(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("action_url")
        val actionUrl: URL? = null,
    )
}
