/*
 * Drives a video ad's close button. It shows a countdown in whole seconds, then switches to a
 * close image once playback passes a configured delay or stays stalled too long. The constructor
 * turns the delay into milliseconds and may make the ad closable at once. After that, the player
 * feeds positions through onPlaybackProgressToTime, which updates the label and manages two tasks
 * on one shared Timer. reset cancels that Timer and both tasks.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.content.Context
import android.util.TypedValue
import android.view.View

import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.timerTask
import kotlin.math.ceil
import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * All UI changes made from Timer callbacks or setters go through the main-thread scope.
 */
internal class  SASVideoCloseControllerImpl (
    context: Context,
    videoDuration: Long,
    initialDelay: Long,
    internal val autoCloseWhenVideoEnds: Boolean
) {

    var videoCloseControllerListener: SASVideoCloseController.SASVideoCloseControllerListener? =
        null
    private var stallTimerTask: TimerTask? = null
    private var cancelStallTimerTask: TimerTask? = null
    private val forceCloseAfterStallDelay = 10000L
    private val cancelStallDelay = 2000L
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)
    private val stallTimer: Timer
    /**
     * Delay in milliseconds, capped at the video duration. For example, initialDelay -25 with a
     * 20000 ms video gives 0.25 × 20000 = 5000, and initialDelay 8000 with a 5000 ms video gives
     * 5000.
     */
    private var initialCountdownDelay: Long = -1L
    /**
     * Starts at -1, so a first report at position 0 is never taken for a stall.
     */
    private var latestPlaybackPosition: Long = -1L
    internal var isAdClosable = false

    internal val closeButton = SASCloseButtonView(context)
    internal val closeButtonView = closeButton.view

    init {
        stallTimer = Timer()

        // Clicks are ignored until the ad is closable. Timers are cancelled before the listener is
        // told.
        closeButton.setClickListener {
            if (isAdClosable) {
                reset()
                videoCloseControllerListener?.onCloseRequested()
            }
        }

        // a negative delay is a percentage of the video duration
        initialCountdownDelay =
            if (initialDelay < 0) {
                (-0.01 * initialDelay).coerceIn(0.0, 1.0) * max(0L, videoDuration)
            } else {
                initialDelay.coerceIn(0L, max(0L, videoDuration))
            }.toLong()


        if (initialCountdownDelay > 0) {  // countdown until close button is displayed
            // Rounds up, so 2500 ms shows "3" and 1 ms shows "1".
            val timeToDisplay = ceil(initialCountdownDelay.toDouble() / 1000).toInt().toString()
            closeButton.updateCountDownLabel(timeToDisplay)
        } else {
            isAdClosable = true
            closeButton.displayCloseImage(true)
            reset()
        }

    }

    /**
     * Converts the dp size to pixels and applies it as a square to the view's existing layout
     * params.
     */
    fun setCloseButtonSize(size: SCSButtonSize) {
        val density = closeButtonView.context.resources.displayMetrics
        val newRect = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.dp, density).toInt()
        uiScope.launch {
            val lp = closeButtonView.layoutParams
            lp.width = newRect
            lp.height = newRect
            closeButtonView.layoutParams = lp
        }
    }

    fun reset() {
        // A cancelled Timer rejects any later schedule call with IllegalStateException. The catch
        // around the scheduling code absorbs that.
        stallTimer.cancel()
        stallTimerTask?.cancel()
        cancelStallTimerTask?.cancel()
    }

    fun onPlaybackProgressToTime(status: SASVideoCloseController.PlaybackStatus, playbackPosition: Long) {
        //skip if videoCloseController is already closable
        if (isAdClosable) {
            return
        }

        // update video progress
        var countdownUpdatedDelay = initialCountdownDelay - playbackPosition
        // Playback past the delay clamps to 0, which makes the ad closable.
        if (countdownUpdatedDelay < 0) {
            countdownUpdatedDelay = 0
        }

        if (countdownUpdatedDelay == 0L) { // close button is now displayable, stop timer
            isAdClosable = true
            closeButton.displayCloseImage(true)
            reset()
        } else { // update time to display the close button

            val timeToDisplay = ceil(countdownUpdatedDelay.toDouble() / 1000).toInt().toString()
            closeButton.updateCountDownLabel(timeToDisplay)

            try {
                // A stall is a PLAYING report whose position equals the previous report's
                // position.
                if (status == SASVideoCloseController.PlaybackStatus.PLAYING && playbackPosition == latestPlaybackPosition) {
                    // If the stall returns within the 2000 ms recovery window, the pending clearer
                    // is dropped, so the 10 s stall countdown keeps running.
                    if (cancelStallTimerTask != null) { //stop the stall 'clearer' or ignore the delayed executor
                        cancelStallTimerTask?.cancel()
                        cancelStallTimerTask = null
                    }
                    if (stallTimerTask == null) { // On stall detection if we haven't launched the stall 'setter' already
                        // Runs on the Timer thread, so the UI work is posted to the main scope.
                        val task = timerTask {
                            uiScope.launch {
                                //display close button as we were stalling for too long
                                isAdClosable = true
                                closeButton.displayCloseImage(true)
                                reset()
                            }
                        }
                        stallTimerTask = task
                        stallTimer.schedule(task, forceCloseAfterStallDelay)
                    }
                } else {
                    val currentStallTask = stallTimerTask
                    // Any non-stalled report schedules one clearer, and only while a stall task is
                    // pending. The stall task is cancelled only if recovery lasts 2000 ms.
                    if (currentStallTask != null && cancelStallTimerTask == null) {
                        // On stall recovery if we haven't launched the stall 'clearer' already
                        val task = timerTask {
                            uiScope.launch {
                                currentStallTask.cancel()
                                stallTimerTask = null
                            }
                        }
                        cancelStallTimerTask = task
                        stallTimer.schedule(task, cancelStallDelay)
                    }
                }
            } catch (e: Exception) {
                // the timer may already be cancelled
            }
            // Recorded only while the countdown is still running.
            latestPlaybackPosition = playbackPosition
        }
    }

    fun hideCloseButton() {
        // Posted to the main thread so callers on any thread can hide the button.
        uiScope.launch {
            closeButtonView.visibility = View.GONE
        }
    }

    fun showCloseButton() {
        uiScope.launch {
            closeButtonView.visibility = View.VISIBLE
        }
    }
}
