package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

/**
 * The appconfig's "cmp_config": which external consent management platform the app uses
 * ("sourcepoint" or "ketch") with its property name, and the settings entry for changing the
 * consent.
 */
data class CmpConfig(
    @SerializedName("id") val id: String,
    @SerializedName("property_name") val propertyName: String,
    @SerializedName("ui_config") val uiConfig: PrivacyPolicyChangeConsentUIConfig?,
)
