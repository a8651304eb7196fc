package fi.selbenix.common.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The SDK's app config as SdkFactory reads it. */
@Serializable
class AdsConfig(
    @SerialName("ads_identifier")
    override val adsIdentifier: String? = null,
) : SdkConfig()
