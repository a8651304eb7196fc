package fi.selbenix.maggio.library.entitlements

import com.google.gson.annotations.SerializedName

/**
 * Both data maps are optional and stay null when their keys are absent.
 */
data class EntitlementsResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("analytics_data")
    val analyticsData: Map<*, *>?,
    @SerializedName("ad_data")
    val adData: Map<*, *>?
) {
    /** A link that the entitlements offer for the account settings; any field may be missing. */
    data class SettingsLink(
        val title: String?,
        val url: String?,
        @SerializedName("opens_in_external_browser")
        val opensInExternalBrowser: Boolean?,
    )
}
