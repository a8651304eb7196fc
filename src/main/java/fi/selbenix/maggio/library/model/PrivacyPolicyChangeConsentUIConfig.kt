package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

/**
 * The settings entry for changing the privacy consent: the title of its group and of its button.
 */
data class PrivacyPolicyChangeConsentUIConfig(
    @SerializedName("title") val title: String,
    @SerializedName("change_button_title") val changeButtonTitle: String,
)
