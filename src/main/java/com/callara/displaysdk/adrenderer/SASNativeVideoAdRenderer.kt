package com.callara.displaysdk.adrenderer

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASNativeVideoAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton
import com.callara.displaysdk.uicomponent.postvideolayout.SASPostVideoLayout
import com.callara.displaysdk.uicomponent.postvideolayout.`SASPostVideoLayoutController$SASPostVideoLayoutControllerListener`
import com.callara.displaysdk.uicomponent.progressbar.SASProgressBarView
import com.callara.displaysdk.uicomponent.soundindicatoricon.SASSoundIndicatorIconView
import com.callara.displaysdk.util.deferredtask.SASDeferredTask
import com.callara.displaysdk.util.deferredtask.SASDeferredTaskExecutor
import com.callara.displaysdk.vast.SASVastErrorHandlerImpl
import com.callara.displaysdk.uicomponent.videolayer.SASVideoLayersControllerImpl

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Renderer implementation for VideoAd
 *
 * @property exoPlayer Exoplayer that is used for video ad playback.
 * @property videoLayersController View which contains ad's creative including controls and the
 * close button.
 *
 * @param nativeVideoAd The video ad to render.
 * @param remoteLoggerManager Logger of the ad call, told when the media is loaded.
 * @param openMeasurementManager Manager of the Open Measurement sessions.
 * @param customerFeedbackController Controller of the customer feedback button, if any.
 * @param configuration Controls and behaviour of the ad; the defaults when null.
 * @param videoLayersControllerFactory Creator for videoLayersController.
 * @param videoCloseControllerFactory Creator for videoCloseController.
 * @param postVideoLayoutFactory Creator for SASPostVideoLayout.
 * @param progressBarViewFactory Creator for progressBarController.
 */
class SASNativeVideoAdRenderer @JvmOverloads internal constructor(
    internal val nativeVideoAd: SASNativeVideoAd,
    internal val remoteLoggerManager: SASRemoteLoggerManager,
    internal val openMeasurementManager: SCSOpenMeasurementManager,
    internal val customerFeedbackController: SCSCustomerFeedbackController?,
    configuration: SASAdRendererConfiguration?,
    internal val videoLayersControllerFactory: VideoLayersControllerFactory = VideoLayersControllerFactory(),
    internal val videoCloseControllerFactory: VideoCloseControllerFactory = VideoCloseControllerFactory(),
    internal val postVideoLayoutFactory: PostVideoLayoutFactory = PostVideoLayoutFactory(),
    internal val progressBarViewFactory: ProgressBarViewFactory = ProgressBarViewFactory(),
    internal val soundIndicatorIconFactory: (Context) -> SASSoundIndicatorIconView = SoundIndicatorIconViewFactory(),
    internal val muteControllerFactory: (Context) -> SASMuteButton = MuteButtonFactory(),
    internal val exoPlayerFactory: (Context) -> ExoPlayer = { ExoPlayer.Builder(it).build() },
    internal val audioManagerRingerModeHandler: (Context?) -> Int? = RingerModeProvider(),
   ) : SASAdRenderer, SASVideoCloseController.SASVideoCloseControllerListener,
    SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener,
    `SASPostVideoLayoutController$SASPostVideoLayoutControllerListener`,
    SASAdLifecycleControllerImpl.AdViewListener {

    internal val configuration: SASAdRendererConfiguration = configuration ?: SASAdRendererConfiguration()

    /**
     * When null, progress reporting, video events and both playback checks skip lifecycle work.
     */
    internal var adLifecycleController: SASAdLifecycleController? = null

    /**
     * Must be assigned before ProgressMonitorTask runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var exoPlayer: ExoPlayer

    internal lateinit var videoLayersController: SASVideoLayersControllerImpl

    /**
     * Progress bar updates are skipped while this is null.
     */
    internal var progressBarController: SASProgressBarView? = null

    internal lateinit var videoCloseController: SASVideoCloseControllerImpl

    internal lateinit var rootLayout: RelativeLayout
    internal lateinit var buttonsLayout: LinearLayout
    internal lateinit var postVideoLayoutController: SASPostVideoLayout
    internal var soundIndicatorIcon: SASSoundIndicatorIconView? = null
    internal var muteController: SASMuteButton? = null

    /** The player listener sends null once the media is prepared, or the player's error; renderAd2 waits for it. */
    internal val renderAdRendezVous = Channel<Throwable?>()
    internal val exoPlayerListener = SASNativeVideoAdRendererExoPlayerListener(this)
    internal val vastErrorHandler by lazy { SASVastErrorHandlerImpl(remoteLoggerManager) }
    internal val deferredTaskExecutor = SASDeferredTaskExecutor()
    internal val progressTimer = Timer()
    internal var progressMonitorTask: ProgressMonitorTask? = null
    internal var playerOverlayController: SASPlayerOverlayController? = null
    internal var playerListener: SASNativeVideoAdPlayerListener? = null
    internal var videoAlgoInfo: String? = null
    internal val videoAdInfo: SASAdInfo
        get() = SASAdInfo(if (nativeVideoAd.videoWidth > 0 && nativeVideoAd.videoHeight > 0) nativeVideoAd.videoWidth.toDouble() / nativeVideoAd.videoHeight else null)

    /** The ad loaders waiting for the ad to be shown, told once when its video first plays. */
    internal val adShownListeners = mutableListOf<() -> Unit>()

    internal var expandState = ExpandState.COLLAPSED
    internal var playerState = PlayerState.NOT_STARTED
    internal var impressionIsCounted = false
    internal var videoStartIsReported = false
    internal var mediaIsPrepared = false
    internal var mediaHasCompleted = false
    internal var mediaHasAudio = false
    internal var startAudioPlaybackLifecycleCalled = false

    internal val context: Context
        get() = rootLayout.context

    // Pending video events, keyed by the playback ratio at which they are fired
    private val quartilesMap = LinkedHashMap<Double, SCSConstants.VideoEvent>()

    enum class ExpandState {
        COLLAPSED,
        EXPANDED,
        TRANSITIONING
    }

    enum class PlayerState {
        NOT_STARTED,
        PLAYING,
        PAUSED,
        COMPLETED
    }

    internal fun reportAdShownToLoaders() = adShownListeners.forEach { it() }

    /** Runs once, from whichever player callback first sees the media ready with a known duration. */
    internal fun onMediaIsPrepared() {
        if (mediaIsPrepared) return
        mediaIsPrepared = true
        quartilesMap[0.25] = SCSConstants.VideoEvent.FIRST_QUARTILE
        quartilesMap[0.5] = SCSConstants.VideoEvent.MIDPOINT
        quartilesMap[0.75] = SCSConstants.VideoEvent.THIRD_QUARTILE
        logMediaLoad(this)
        deferredTaskExecutor.tasksList.add(SASDeferredTask {
            adLifecycleController?.let { notifyVideoLoaded(it, this); true } ?: false
        })
        deferredTaskExecutor.executeTasks()
        CoroutineScope(Dispatchers.Main).launch { sendRenderRendezvous(this@SASNativeVideoAdRenderer) }
    }

    internal fun setMuted(isMuted: Boolean, trackEvents: Boolean = true) {
        applyMuteState(isMuted, trackEvents)
        monitorAudioPlaybackChange()
    }

    internal fun monitorAudioPlaybackChange() {
        adLifecycleController?.let { SASNativeVideoAdRendererMonitorAudioPlaybackChange(it, this).run() }
    }

    internal fun onVideoAdClicked() = ClickHandler(this).invoke()

    internal fun performClickThrough() {
        CoroutineScope(Dispatchers.Main).launch { performClickThroughAction() }
    }

    internal fun performPlayerRestart() {
        exoPlayer.seekTo(0L)
        playerState = PlayerState.PLAYING
        exoPlayer.playWhenReady = true
    }

    /**
     * Shows the buttons while the ad is expanded and hides them inline; answers whether the window
     * insets apply, which they do only while expanded.
     */
    internal fun updateUI(): Boolean {
        val expanded = expandState == ExpandState.EXPANDED
        buttonsLayout.visibility = if (expanded) View.VISIBLE else View.GONE
        return expanded
    }

    /** The video plays while the ad is viewable and pauses while it is not. */
    override fun onViewabilityStatusChanged(status: SCSViewabilityStatus) {
        focusRootLayout(this)
        if (status.viewable) {
            CoroutineScope(Dispatchers.Main).launch { playAction() }
        } else {
            pausePlayback(this)
        }
    }

    override fun onAdViewExpanded() {
        expandState = ExpandState.EXPANDED
        SASNativeVideoAdRendererOnAdViewExpanded2(this).run()
        updateUI()
    }

    override fun onAdViewCollapsed() {
        expandState = ExpandState.COLLAPSED
        SASNativeVideoAdRendererOnAdViewCollapsed1(this).run()
        updateUI()
    }

    override fun onCloseRequested() {
        adLifecycleController?.closeAdView()
    }

    // The video pauses while the feedback dialog shows and plays again once it closes.
    override fun onCustomerFeedbackDialogShow() = pausePlayback(this)

    override fun onCustomerFeedbackReported() = onCloseRequested()

    override fun onCustomerFeedbackDialogClose() {
        CoroutineScope(Dispatchers.Main).launch { playAction() }
    }

    override fun onCustomerFeedbackWhyThisAdClick(context: String?) = pausePlayback(this)

    /**
     * Touch listener calling [onClickDetectedLambda] when a touch is released close to where it started.
     */
    class ClickDetector(private val onClickDetectedLambda: () -> Unit) : View.OnTouchListener {
        /**
         * Negative infinity makes an UP with no prior DOWN fail the 40-pixel test, so it never
         * counts as a click.
         */
        private var oldX = Float.NEGATIVE_INFINITY
        private var oldY = Float.NEGATIVE_INFINITY

        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event == null) {
                return false
            }
            // Consuming DOWN keeps this view receiving the matching UP; other actions are left to
            // other handlers.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw coordinates are screen-relative, so the distance check is unaffected if
                    // the view moves during the touch.
                    oldX = event.rawX
                    oldY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    // Movements up to 40 pixels on each axis still count as a click
                    if (abs(event.rawX - oldX) <= 40f && abs(event.rawY - oldY) <= 40f) {
                        onClickDetectedLambda()
                    }
                }
                else -> return false
            }
            return true
        }
    }

    /**
     * Periodic task reporting the playback progress and firing the reached video events.
     */
    inner class ProgressMonitorTask : TimerTask() {
        override fun run() {
            // TimerTask runs on a timer thread; the work moves to the main dispatcher before
            // touching the player or views.
            CoroutineScope(Dispatchers.Main).launch {
                // For example, 15000 ms played of 60000 ms gives 0.25.
                val progress = exoPlayer.currentPosition.toDouble() / exoPlayer.duration

                // Forces a redraw of the texture view when it has not been updated for a while
                videoLayersController.apply {
                    if (System.currentTimeMillis() - lastTextureUpdatedTime > 750L) {
                        forceSurfaceTextureUpdate = true
                        textureView.visibility = View.GONE
                        textureView.visibility = View.VISIBLE
                    } else {
                        // Cleared again once the texture has updated within the last 750 ms.
                        forceSurfaceTextureUpdate = false
                    }
                }

                adLifecycleController?.let { lifecycleController ->
                    val currentPosition = exoPlayer.currentPosition
                    (lifecycleController as SASAdLifecycleControllerImpl).assertIsConfigured()
                    lifecycleController.viewabilityTrackingEventManager?.progressTime = currentPosition
                }

                progressBarController?.progressToTime(exoPlayer.currentPosition)

                videoCloseController.onPlaybackProgressToTime(
                    SASVideoCloseController.PlaybackStatus.PLAYING,
                    exoPlayer.currentPosition
                )

                // filterKeys returns a copy, so removing from quartilesMap inside the loop is
                // allowed; every reached event fires once, in insertion order, even when several
                // are passed in one tick.
                quartilesMap.filterKeys { it <= progress }.forEach { (quartile, videoEvent) ->
                    adLifecycleController?.onVideoEvent(videoEvent, exoPlayer.currentPosition)
                    quartilesMap.remove(quartile)
                    // Without a session for the video frame, the event is still reported and
                    // removed, but nothing goes to Open Measurement.
                    openMeasurementManager.getSession(videoLayersController.videoFrameLayout)?.let { session ->
                        // The quartile events reported to Open Measurement
                        when (videoEvent) {
                            // Posted, so tracking runs in a later main-loop turn than this
                            // coroutine step.
                            SCSConstants.VideoEvent.FIRST_QUARTILE -> SCSUtil.getMainLooperHandler().post { session.trackFirstQuartile() }
                            SCSConstants.VideoEvent.MIDPOINT -> SCSUtil.getMainLooperHandler().post { session.trackMidpoint() }
                            SCSConstants.VideoEvent.THIRD_QUARTILE -> SCSUtil.getMainLooperHandler().post { session.trackThirdQuartile() }
                            else -> Unit
                        }
                    }
                }
            }
        }
    }
}
