package com.callara.displaysdk.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.network.AdCallManagerErrorType
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode

/**
 * Reports the ad call, media and error events of an ad to the remote logger, and holds the
 * parameter type used to report mediation adapters to it.
 */
internal interface SASRemoteLoggerManager {

    fun adCallDidStart(adPlacement: SASAdPlacement, adCallUrl: String, postParameters: Map<String, Any?>)

    fun logAdCallDidFinish(response: String, isEmpty: Boolean)

    fun logError(type: AdCallManagerErrorType, message: String, level: SCSRemoteLog.LogLevel, error: Exception)

    fun logAdLoadingTimeout(error: Exception)

    fun logMediaDidLoad(type: SASLogMediaNode.ContainerType, url: String?, mediaDuration: Long)

    /**
     * Parameters used when informing remote logger service of mediation adapters
     */
    data class MediationParameters(
        val sdkName: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val adapterClassname: String,
    )
}
