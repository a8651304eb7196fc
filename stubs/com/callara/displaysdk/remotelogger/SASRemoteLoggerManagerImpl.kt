// Stand-in for the display-ad SDK's remote logger manager (no registry serves the SDK), written from
// its callers: it keeps the state of the current ad call and ad (placement, URL, post parameters,
// response, format, adapter, channel) and turns the ad call, media and error events into logs of
// its remote logger, with the error, measure, media and mediation nodes that they carry.
package com.callara.displaysdk.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogErrorNode
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogMeasureNode
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.network.AdCallManagerErrorType
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode
import com.callara.displaysdk.remotelogger.node.SASLogMediationNode
import com.callara.displaysdk.util.extension.MapExtensionsKt
import java.net.URL
import java.util.Date
import org.json.JSONObject

internal class SASRemoteLoggerManagerImpl(
    @JvmField val remoteLogger: SASRemoteLoggerImpl,
    @JvmField val networkId: Int,
    val getDateLambda: () -> Date = { Date() }
) : SASRemoteLoggerManager {

    @JvmField var adPlacement: SASAdPlacement? = null
    @JvmField var adCallBaseUrl: String? = null
    var adCallUrlString: String? = null
    var adCallPostParameters: Map<String, Any?>? = null
    var adResponseString: String? = null
    var adCallStartDate: Date? = null
    var mediaLoadingStartDate: Date? = null
    @JvmField var currentFormatType: SASAdFormatType? = null
    @JvmField var currentAdExtraParameters: Map<*, *>? = null
    @JvmField var currentAdAdapterClassName: String? = null
    @JvmField var channelType: SASRemoteLogger.ChannelType? = null
    var currentMediationParameters: SASRemoteLoggerManager.MediationParameters? = null

    /** The given node, then the mediation node while the current ad comes from a mediation adapter. */
    fun getLogNodes(node: SCSLogNode?): List<SCSLogNode> {
        val mediation = currentMediationParameters?.let { parameters ->
            SASLogMediationNode().apply {
                jsonNode = JSONObject()
                    .put("sdkName", parameters.sdkName)
                    .put("sdkVersion", parameters.sdkVersion)
                    .put("adapterVersion", parameters.adapterVersion)
                    .put("adapterClassname", parameters.adapterClassname)
            }
        }
        return listOfNotNull(node, mediation)
    }

    override fun adCallDidStart(adPlacement: SASAdPlacement, adCallUrl: String, postParameters: Map<String, Any?>) {
        this.adPlacement = adPlacement
        adCallUrlString = adCallUrl
        adCallBaseUrl = runCatching { URL(adCallUrl).let { URL(it.protocol, it.host, it.port, "").toString() } }.getOrNull()
        adCallPostParameters = postParameters
        adResponseString = null
        adCallStartDate = getDateLambda()
    }

    override fun logAdCallDidFinish(response: String, isEmpty: Boolean) {
        adResponseString = response
        val measure = linkedMapOf("emptyResponse" to isEmpty.toString())
        adCallStartDate?.let { measure["duration"] = (getDateLambda().time - it.time).toString() }
        send(if (isEmpty) "Ad call returned no ad" else "Ad call did finish", SCSRemoteLog.LogLevel.INFO, "ad_call", SCSLogMeasureNode(measure))
    }

    override fun logError(type: AdCallManagerErrorType, message: String, level: SCSRemoteLog.LogLevel, error: Exception) {
        send(message, level, type.logType, errorNode(error))
    }

    override fun logAdLoadingTimeout(error: Exception) {
        send("Ad loading timeout", SCSRemoteLog.LogLevel.WARNING, "ad_loading_timeout", errorNode(error))
    }

    override fun logMediaDidLoad(type: SASLogMediaNode.ContainerType, url: String?, mediaDuration: Long) {
        val media = JSONObject().put("containerType", type.value).put("url", url).put("duration", mediaDuration)
        mediaLoadingStartDate?.let { media.put("loadingTime", getDateLambda().time - it.time) }
        send("Media did load", SCSRemoteLog.LogLevel.INFO, "media_loaded", SASLogMediaNode().apply { jsonNode = media })
    }

    private fun errorNode(error: Exception) = SCSLogErrorNode(
        error.toString(),
        adResponseString,
        adCallUrlString,
        adCallPostParameters?.let { MapExtensionsKt.toJSONString(it) }
    )

    private fun send(message: String, level: SCSRemoteLog.LogLevel, type: String, node: SCSLogNode) {
        remoteLogger.generateLog(message, level, type, adCallBaseUrl, getLogNodes(node))?.let {
            remoteLogger.log(it, networkId, adPlacement, SASAdFormatType.BANNER, currentFormatType,
                currentAdExtraParameters, currentAdAdapterClassName, channelType, false)
        }
    }
}
