// Plain stand-in for the display-ad SDK's VPAID ad renderer (no registry serves the SDK, and a
// renderer is not rebuilt: the real one plays the VPAID creative in the SDK's web player, from a host
// that is never called here). It holds what the renderer's pieces in the tree read and set: the ad,
// its logging, measurement, feedback and configuration, the lifecycle controller, the expand and
// player states with the playback position and sound, the root layout, the web view wrapper and the
// measured view, and the close controller; a close request goes to the lifecycle controller.
package com.callara.displaysdk.adrenderer

import android.view.View
import android.widget.RelativeLayout
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.util.SASWebViewWrapperImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.model.SASVpaidAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl

class SASVpaidAdRenderer internal constructor(
    val vpaidAd: SASVpaidAd,
    internal val remoteLoggerManager: SASRemoteLoggerManager,
    val openMeasurementManager: SCSOpenMeasurementManager,
    val customerFeedbackController: SCSCustomerFeedbackController?,
    configuration: SASAdRendererConfiguration?,
) : SASAdRenderer, SASVideoCloseController.SASVideoCloseControllerListener {
    val configuration: SASAdRendererConfiguration = configuration ?: SASAdRendererConfiguration()
    var adLifecycleController: SASAdLifecycleController? = null
    var expandState = ExpandState.COLLAPSED
    var playerState = PlayerState.LOADING
    var currentPosition = -1L
    var isMuted = true
    var startAudioPlaybackLifecycleCalled = false
    lateinit var rootLayout: RelativeLayout
    internal var webViewWrapper: SASWebViewWrapperImpl? = null
    lateinit var measuredView: View
    internal lateinit var videoCloseController: SASVideoCloseControllerImpl

    override fun onCloseRequested() {
        adLifecycleController?.closeAdView()
    }

    fun onViewabilityStatusChanged(status: SCSViewabilityStatus) = onViewabilityStatusChanged()
}
