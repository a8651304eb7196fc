/*
 * Pairs a required privacy-policy consent key with attribute names; the annotations let Gson and
 * kotlinx.serialization read the same JSON.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable()
data class ConsentKeyAttributes(
    @SerializedName("required_privacy_policy_consent_key")
    @SerialName("required_privacy_policy_consent_key")
    val key: String,
    @SerializedName("attributes")
    val attributes: List<String>
)
