// Stand-in for the display-ad SDK's customer feedback logger (no registry serves the SDK), written
// from its caller: each feedback that the user sends becomes a "feedback" log of the remote logger,
// whose endpoint is the local stand-in server, never a host named in the code.
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node.SCSCustomerFeedbackLogFeedbackNode
import org.json.JSONObject

class SCSCustomerFeedbackRemoteLogger(private val remoteLogger: SCSRemoteLogger, private val baseUrl: String?) {

    fun logFeedback() {
        val node = SCSCustomerFeedbackLogFeedbackNode().apply { jsonNode = JSONObject().put("reported", true) }
        remoteLogger.generateLog("Customer feedback reported", SCSRemoteLog.LogLevel.INFO, "customer_feedback", baseUrl, listOf(node))
            ?.let { remoteLogger.log(it, null) }
    }
}
