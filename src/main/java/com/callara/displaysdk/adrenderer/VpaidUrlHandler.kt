/*
 * Turns URLs raised by the VPAID ad into player events on the shared renderer. When the scheme is
 * "sasvpaid", the host names the event and the "code" query parameter carries its value; the
 * handler then updates renderer fields such as playerState, currentPosition, isMuted,
 * impressionIsCounted and isSkipped, reports video events to the lifecycle controller, and posts
 * Open Measurement runnables to the main looper whenever a session exists for the measured view.
 * Any other URL is passed whole to the renderer as a clickthrough target, and both paths return
 * true.
 */
package com.callara.displaysdk.adrenderer

import android.net.Uri

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.util.deferredtask.SASDeferredTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class is responsible for handling URLs that are triggered from the VPAID ad.
 *
 * It handles:
 * - VPAID standard specific events.
 * - Clickthrough events.
 *
 */
internal class VpaidUrlHandler(private val renderer: SASVpaidAdRenderer) : (String) -> Boolean {
    /**
     * The event is handled inside a launched coroutine, so true is returned before any renderer
     * state has changed.
     */
    override fun invoke(url: String): Boolean {
        return if ("sasvpaid".equals(Uri.parse(url).scheme, ignoreCase = true)) {
            val uri = Uri.parse(url)
            val eventType = uri.host
            // A missing "code" parameter becomes an empty string, so every event still gets a
            // value; AdClickThru later turns it into null, and sasCurrentTime turns it into -1.
            val eventValue = uri.getQueryParameter("code") ?: ""
            CoroutineScope(Dispatchers.Main).launch {
                with(renderer) {
                    // A host not listed here matches no branch and the event is dropped silently;
                    // "AdStarted" is matched but does nothing.
                    when (eventType) {
                        "AdLoaded" -> {
                            processAdLoadedEvent()
                        }
                        "AdImpression" -> {
                            // Only the first AdImpression queues the impression task; any repeats
                            // are ignored because the flag stays set.
                            if (!impressionIsCounted) {
                                impressionIsCounted = true
                                // The task is added to the shared list before executeTasks runs,
                                // so this run includes it.
                                deferredTaskExecutor.tasksList.add(SASDeferredTask(AdImpressionTask(renderer)))
                                deferredTaskExecutor.executeTasks()
                            }
                        }
                        "AdStarted" -> {
                            //nothing to do
                        }
                        "AdPlaying" -> {
                            // Sets the state first, enables position monitoring, then reports
                            // RESUME using the last position taken from sasCurrentTime.
                            playerState = PlayerState.PLAYING
                            setVpaidPositionMonitoringEnabled(true)
                            adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.RESUME, currentPosition)
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                SCSUtil.getMainLooperHandler()
                                    .post(AdResumedRunnable(omidAdSession))
                            }
                            monitorAudioPlaybackChange()
                        }

                        "AdPaused" -> {
                            playerState = PlayerState.PAUSED
                            setVpaidPositionMonitoringEnabled(false)
                            adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.PAUSE, currentPosition)
                            // The nested launch is queued behind the current coroutine, so
                            // processAdPausedEvent runs only after the Open Measurement post and
                            // the audio check below have been issued.
                            CoroutineScope(Dispatchers.Main).launch {
                                processAdPausedEvent()
                            }
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                SCSUtil.getMainLooperHandler().post(AdPausedRunnable(omidAdSession))
                            }
                            monitorAudioPlaybackChange()
                        }

                        "AdError" -> {
                            processAdErrorEvent(eventValue)
                        }

                        "AdVideoStart" -> {
                            processAdVideoStartEvent()
                        }

                        "AdVideoFirstQuartile" -> {
                            // Each quartile is reported with the last known position, which is -1
                            // if no time value could be parsed.
                            adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.FIRST_QUARTILE, currentPosition)
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                SCSUtil.getMainLooperHandler().post(FirstQuartileRunnable(omidAdSession, 1))
                            }
                        }

                        "AdVideoMidpoint" -> {
                            adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.MIDPOINT, currentPosition)
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                SCSUtil.getMainLooperHandler().post(MidpointRunnable(omidAdSession, 2))
                            }
                        }

                        "AdVideoThirdQuartile" -> {
                            adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.THIRD_QUARTILE, currentPosition)
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                SCSUtil.getMainLooperHandler().post(ThirdQuartileRunnable(omidAdSession, 1))
                            }
                        }

                        "AdVideoComplete" -> {
                            adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.COMPLETE, currentPosition)
                            // Monitoring is stopped once playback completes, so no further
                            // position updates are expected from this point.
                            playerState = PlayerState.COMPLETED
                            setVpaidPositionMonitoringEnabled(false)
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                SCSUtil.getMainLooperHandler()
                                    .post(AdCompleteRunnable(omidAdSession))
                            }
                            CoroutineScope(Dispatchers.Main).launch {
                                processAdCompleteEvent()
                            }
                            monitorAudioPlaybackChange()
                        }

                        "sasCurrentTime" -> {
                            // The value is in seconds and is stored in milliseconds, truncated:
                            // "12.5" becomes 12500, "1.0005" becomes 1000, and an empty or
                            // unparsable value becomes -1.
                            currentPosition = eventValue.toFloatOrNull()?.times(1000)?.toLong() ?: -1
                            CoroutineScope(Dispatchers.Main).launch {
                                processAdCurrentTimeEvent()
                            }
                        }

                        "AdDurationChange" -> {
                            processAdDurationChangeEvent(eventValue)
                        }

                        "AdClickThru" -> {
                            // A blank value is passed as null, so the renderer falls back to its
                            // own click target instead of opening an empty URL.
                            val url = if (eventValue.isBlank()) {
                                null
                            } else {
                                eventValue
                            }

                            CoroutineScope(Dispatchers.Main).launch {
                                processAdClickThruEvent(url)
                            }
                        }

                        "AdSkipped" -> {
                            // The guard makes sure closeAdView(true) is called at most once, even
                            // if the ad reports several skips.
                            if (!isSkipped) {
                                isSkipped = true
                                adLifecycleController?.getAdViewController()?.closeAdView(true)
                            }
                        }

                        "AdVolumeChange" -> {
                            // Kotlin's toBoolean gives true only for "true" in any case; an empty
                            // or unknown value counts as unmuted.
                            isMuted = eventValue.toBoolean()

                            // Set button state
                            muteController?.setMuted(isMuted)

                            // The volume task is queued and run just as the impression task is,
                            // after isMuted has been updated so that the task can read the new
                            // value.
                            deferredTaskExecutor.tasksList.add(SASDeferredTask(AdVolumeTask(renderer)))
                            deferredTaskExecutor.executeTasks()

                            // Track this change in OMSDK
                            openMeasurementManager.getSession(measuredView)?.let { omidAdSession ->
                                val volume = if (isMuted) 0.0f else 1.0f
                                // Open Measurement gets only two volume levels here: 0.0 when
                                // muted and 1.0 otherwise.
                                SCSUtil.getMainLooperHandler().post(VolumeChangeRunnable(omidAdSession, volume))
                            }

                            monitorAudioPlaybackChange()
                        }
                    }
                }
            }
            true
        } else {
            // Non-"sasvpaid" URLs are treated as clickthroughs, and the full original string is
            // used as the target.
            CoroutineScope(Dispatchers.Main).launch {
                renderer.processAdClickThruEvent(url)
            }
            true
        }
    }
}
