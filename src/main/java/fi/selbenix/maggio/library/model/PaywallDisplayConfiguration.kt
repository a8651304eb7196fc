package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

/**
 * The paywall's display_config. Without a no-access configuration the alert uses its localized
 * defaults.
 */
data class PaywallDisplayConfiguration(
    @SerializedName("no_news_access") val noNewsAccessPaywallConfiguration: NoNewsAccessPaywallConfiguration?,
)

/**
 * Title and text of the alert shown for a news article the user has no access to; a missing one
 * falls back to the localized default.
 */
data class NoNewsAccessPaywallConfiguration(
    @SerializedName("title") val title: String?,
    @SerializedName("text") val text: String?,
)
