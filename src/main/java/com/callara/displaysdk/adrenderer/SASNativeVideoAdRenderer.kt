package com.callara.displaysdk.adrenderer

import android.view.MotionEvent
import android.view.View

import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl
import com.callara.displaysdk.uicomponent.progressbar.SASProgressBarView
import com.callara.displaysdk.uicomponent.videolayer.SASVideoLayersControllerImpl

import java.util.TimerTask

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Renderer implementation for VideoAd
 *
 * @property exoPlayer Exoplayer that is used for video ad playback.
 * @property videoLayersController View which contains ad's creative including controls and the
 * close button.
 *
 * @param openMeasurementManager Manager of the Open Measurement sessions.
 * @param videoLayersControllerFactory Creator for videoLayersController.
 * @param videoCloseControllerFactory Creator for videoCloseController.
 * @param postVideoLayoutFactory Creator for SASPostVideoLayout.
 * @param progressBarViewFactory Creator for progressBarController.
 */
internal class SASNativeVideoAdRenderer(
    private val openMeasurementManager: SCSOpenMeasurementManager,
    private val videoLayersControllerFactory: VideoLayersControllerFactory = VideoLayersControllerFactory(),
    private val videoCloseControllerFactory: VideoCloseControllerFactory = VideoCloseControllerFactory(),
    private val postVideoLayoutFactory: PostVideoLayoutFactory = PostVideoLayoutFactory(),
    private val progressBarViewFactory: ProgressBarViewFactory = ProgressBarViewFactory(),
   ) {

    /**
     * When null, progress reporting, video events and both playback checks skip lifecycle work.
     */
    internal var adLifecycleController: SASAdLifecycleController? = null

    /**
     * Must be assigned before ProgressMonitorTask runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exoPlayer: ExoPlayer

    private lateinit var videoLayersController: SASVideoLayersControllerImpl

    /**
     * Progress bar updates are skipped while this is null.
     */
    private var progressBarController: SASProgressBarView? = null

    private lateinit var videoCloseController: SASVideoCloseControllerImpl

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
                        // Ordinals of the quartile events reported to Open Measurement
                        when (videoEvent.ordinal) {
                            // Posted, so tracking runs in a later main-loop turn than this
                            // coroutine step.
                            4 -> SCSUtil.getMainLooperHandler().post { session.trackFirstQuartile() }
                            5 -> SCSUtil.getMainLooperHandler().post { session.trackMidpoint() }
                            6 -> SCSUtil.getMainLooperHandler().post { session.trackThirdQuartile() }
                        }
                    }
                }
            }
        }
    }
}
