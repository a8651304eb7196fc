// Stand-in for the display-ad SDK's ad request builder (no registry serves the SDK), written from
// its caller: the ad call goes to the ad server base URL of the remote config (the local stand-in
// server, never a host named in the code), and posts the network, the placement, the advertising
// id when consent lets it be sent, then the config's added and overriding parameters.
package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.model.SASContextInfo

internal class SASAdRequestBuilderImpl(
    adRequestInfo: SASAdRequestInfo,
    contextInfo: SASContextInfo,
    remoteConfig: SCSRemoteConfig
) {
    val urlString: String = remoteConfig.smartConfig.baseUrl

    val postParameters: MutableMap<String, Any?> = linkedMapOf<String, Any?>().apply {
        val placement = adRequestInfo.adPlacement
        put("networkId", remoteConfig.smartConfig.networkId)
        put("siteId", placement.siteId)
        put("pageId", placement.pageId)
        put("formatId", placement.formatId)
        placement.keywordTargeting?.let { put("keywordTargeting", it) }
        if (contextInfo.identity.canSendIDs()) {
            contextInfo.identity.advertisingId?.let { put("uid", it) }
        }
        remoteConfig.smartConfig.adCallParameters?.let { parameters ->
            parameters.additionalParameters?.let { putAll(it) }
            parameters.parametersOverride?.let { putAll(it) }
        }
    }
}
