// Plain stand-in for the display-ad SDK's VPAID ad renderer (no registry serves the SDK, and a
// renderer is not rebuilt: the real one plays the VPAID creative in the SDK's web player page). It
// holds what the renderer's pieces in the tree read and set: the ad, its logging, measurement,
// feedback and configuration, the lifecycle controller, the expand and player states with the
// playback position, duration and sound, the root and buttons layouts, the web view wrapper and the
// measured view, the mute, full screen and close controls with their factories, and the rendezvous
// on which the render waits for the player. The player's events (from VpaidUrlHandler) are handed on
// to the lifecycle controller; commands go to the player page through the renderer's scripts.
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.util.SASWebViewWrapperImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl.VolumeUpdateTask
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASVpaidAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl
import com.callara.displaysdk.uicomponent.fullscreenbutton.SASFullscreenButton
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton
import com.callara.displaysdk.util.deferredtask.SASDeferredTask
import com.callara.displaysdk.util.deferredtask.SASDeferredTaskExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SASVpaidAdRenderer internal constructor(
    val vpaidAd: SASVpaidAd,
    internal val remoteLoggerManager: SASRemoteLoggerManager,
    val openMeasurementManager: SCSOpenMeasurementManager,
    val customerFeedbackController: SCSCustomerFeedbackController?,
    configuration: SASAdRendererConfiguration?,
) : SASAdRenderer, SASVideoCloseController.SASVideoCloseControllerListener,
    SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener {
    val configuration: SASAdRendererConfiguration = configuration ?: SASAdRendererConfiguration()
    var adLifecycleController: SASAdLifecycleController? = null
    var expandState = ExpandState.COLLAPSED
    var playerState = PlayerState.LOADING
    var currentPosition = -1L

    /** In seconds; negative while the player has not told it. */
    var adDuration = -1.0
    @set:JvmName("updateIsMuted")
    var isMuted = true
    var isSkipped = false
    var impressionIsCounted = false
    var startAudioPlaybackLifecycleCalled = false
    lateinit var rootLayout: RelativeLayout
    lateinit var buttonsLayout: LinearLayout
    lateinit var measuredView: View
    internal var webViewWrapper: SASWebViewWrapperImpl? = null
    internal val webViewWrapperFactory: (Context, WebViewWrapperListener) -> SASWebViewWrapperImpl =
        { context, listener -> SASWebViewWrapperImpl(context).apply { webView.webViewClient = listener } }
    lateinit var fullscreenButton: SASFullscreenButton
    val fullscreenControllerFactory: (Context) -> SASFullscreenButton = ::SASFullscreenButton
    var muteController: SASMuteButton? = null
    internal val muteControllerFactory = MuteButtonFactory()
    internal lateinit var videoCloseController: SASVideoCloseControllerImpl
    internal val videoCloseControllerFactory = VideoCloseControllerFactory()
    val deferredTaskExecutor = SASDeferredTaskExecutor()

    /** The player sends null once its ad is loaded, or its error; the render waits for it. */
    internal val renderAdRendezVous = Channel<Throwable?>()

    private fun onMain(block: suspend () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch { block() }
    }

    fun setMuted(isMuted: Boolean) {
        this.isMuted = isMuted
        muteController?.setMuted(isMuted)
        onMain { setMutedScript(isMuted) }
    }

    fun setVpaidPositionMonitoringEnabled(enabled: Boolean) = onMain { setVpaidPositionMonitoringScript(enabled) }

    fun monitorAudioPlaybackChange() {
        adLifecycleController?.let { monitorAudioPlaybackChange(it) }
    }

    fun processAdLoadedEvent() {
        deferredTaskExecutor.tasksList.add(SASDeferredTask { adLifecycleController?.let { loadedVideoEvent(it); true } ?: false })
        deferredTaskExecutor.executeTasks()
        onMain { runCatching { renderAdRendezVous.send(null) } }
    }

    /** Before the ad shows, its render fails with the error; once it shows, the error is only logged by the player. */
    fun processAdErrorEvent(code: String) = onMain { runCatching { renderAdRendezVous.send(SASException("VPAID ad error $code")) } }

    fun processAdVideoStartEvent() {
        playerState = PlayerState.PLAYING
        adLifecycleController?.onVideoEvent(VideoEvent.START, currentPosition)
        openMeasurementManager.getSession(measuredView)?.let { session ->
            SCSUtil.getMainLooperHandler().post(VolumeUpdateTask(session, adDuration.toFloat(), if (isMuted) 0f else 1f))
        }
        monitorAudioPlaybackChange()
    }

    fun processAdDurationChangeEvent(seconds: String) {
        adDuration = seconds.toDoubleOrNull() ?: adDuration
    }

    override fun onCloseRequested() {
        adLifecycleController?.closeAdView()
    }

    fun onViewabilityStatusChanged(status: SCSViewabilityStatus) = onViewabilityStatusChanged()

    // The ad pauses while the feedback dialog shows and plays again once it closes.
    override fun onCustomerFeedbackDialogShow() = onMain { pauseScript() }

    override fun onCustomerFeedbackReported() = onCloseRequested()

    override fun onCustomerFeedbackDialogClose() = onMain { playScript() }

    override fun onCustomerFeedbackWhyThisAdClick(context: String?) = onMain { pauseScript() }
}
