// Stand-in for the display-ad SDK's remote logger (no registry serves the SDK), written from its
// callers: the core logger that samples and sends logs to the endpoint it is given (the local
// stand-in server, never a host named in the code), plus the "smart" node that tells the network,
// placement, format and adapter of the ad that the log is about.
package com.callara.displaysdk.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.remotelogger.node.SASLogSmartNode
import org.json.JSONObject

internal class SASRemoteLoggerImpl(endPointUrl: String) : SCSRemoteLogger(endPointUrl) {

    fun log(
        log: SCSRemoteLog,
        networkId: Int,
        adPlacement: SASAdPlacement?,
        adFormatType: SASAdFormatType,
        currentFormatType: SASAdFormatType?,
        extraParameters: Map<*, *>?,
        adapterClassName: String?,
        channelType: SASRemoteLogger.ChannelType?,
        isMediation: Boolean
    ) {
        val smart = JSONObject().apply {
            put("networkId", networkId)
            adPlacement?.let {
                put("siteId", it.siteId)
                put("pageId", it.pageId)
                put("formatId", it.formatId)
            }
            put("adFormatType", adFormatType.code)
            currentFormatType?.let { put("currentFormatType", it.code) }
            extraParameters?.let { put("extraParameters", JSONObject(it)) }
            adapterClassName?.let { put("adapterClassName", it) }
            channelType?.let { put("channelType", it.value) }
            put("mediation", isMediation)
        }
        log(log, listOf<SCSLogNode>(SASLogSmartNode().apply { jsonNode = smart }))
    }
}
