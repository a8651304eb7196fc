// Plain stand-in for the display-ad SDK's HTML ad renderer (no registry serves the SDK, and a
// renderer is not rebuilt), written from its callers: the renderer selector builds it for an HTML ad
// with the ad's logging, measurement, feedback and configuration, and the close button and the MRAID
// controller reach the ad's lifecycle controller and the MRAID controller of its web view.
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.util.SASMraidControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.SASHtmlAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

class SASHtmlAdRenderer internal constructor(
    val htmlAd: SASHtmlAd,
    internal val remoteLoggerManager: SASRemoteLoggerManager,
    val openMeasurementManager: SCSOpenMeasurementManager,
    val customerFeedbackController: SCSCustomerFeedbackController?,
    val configuration: SASAdRendererConfiguration?,
    val contextInfo: SASContextInfo,
) : SASAdRenderer {
    var adLifecycleController: SASAdLifecycleController? = null
    internal var mraidController: SASMraidControllerImpl? = null
}
