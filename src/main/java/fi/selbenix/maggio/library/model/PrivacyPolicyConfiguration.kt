package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

/**
 * The appconfig's "privacy_policy": the app's own consent prompt, if it has one.
 */
data class PrivacyPolicyConfiguration(
    @SerializedName("prompt") val privacyPolicyPrompt: PrivacyPolicyPrompt?,
)

/**
 * The consent prompt: the asset pack page that asks for consent, and the settings entry for
 * changing it later.
 */
data class PrivacyPolicyPrompt(
    @SerializedName("file_name") val fileName: String?,
    @SerializedName("consent_ui") val consentUIConfig: PrivacyPolicyChangeConsentUIConfig?,
)
