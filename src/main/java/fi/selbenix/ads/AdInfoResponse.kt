package fi.selbenix.ads

import kotlinx.serialization.Serializable

/** Reply of the persistent ad info endpoint: ad infos by ad identifier. */
@Serializable
data class AdInfoResponse(val ads: Map<String, AdInfo>)
