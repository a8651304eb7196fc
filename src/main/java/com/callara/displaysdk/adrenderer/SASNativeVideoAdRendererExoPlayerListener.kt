/*
 * Turns ExoPlayer callbacks into renderer state changes and ad events. When playing starts or
 * stops, it starts or cancels a 250 ms progress monitor while holding the renderer's lock. It then
 * queues the one-time impression and a playing check on the renderer's deferred task executor, and
 * rechecks audio playback. The ready state and timeline changes can both call onMediaIsPrepared
 * once the duration is known. The first end of playback marks completion, queues completion tasks
 * and notifies the measurement session, and each end may restart the player for looping. Overlay
 * delay logs run on coroutines after the callback returns.
 */
package com.callara.displaysdk.adrenderer

import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks

import com.callara.displaysdk.util.deferredtask.SASDeferredTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SASNativeVideoAdRendererExoPlayerListener(private val renderer: SASNativeVideoAdRenderer) :
    Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // The progressMonitorTask check and its replacement happen as one step for any other code
        // that locks the same renderer.
        synchronized(renderer) {
            renderer.progressMonitorTask.let { progressMonitorTask ->
                if (progressMonitorTask != null) {
                    // An existing task is cancelled and cleared only when playback stops; while
                    // playing, it keeps running.
                    if (!isPlaying) {
                        progressMonitorTask.cancel()
                        renderer.progressMonitorTask = null
                    }
                } else {
                    // The new task runs at once and then every 250 ms on progressTimer.
                    renderer.progressMonitorTask = renderer.ProgressMonitorTask().also {
                        renderer.progressTimer.schedule(it, 0, 250)
                    }
                }
            }
        }

        if (!isPlaying) {
            // A new scope is created for each log, so the log runs on the main dispatcher after
            // this callback returns.
            CoroutineScope(Dispatchers.Main).launch {
                renderer.playerOverlayController?.logCurrentPlayerDelay("paused video")
            }
        }

        // Track the first impression.
        // This is triggered only once the first time the player is playing.
        if (isPlaying && !renderer.impressionIsCounted) {
            // The flag is set before the task is queued, so later play events never queue the
            // impression again.
            renderer.impressionIsCounted = true

            // Report impression to loaders and to the player listener.
            renderer.deferredTaskExecutor.tasksList.add(SASDeferredTask {
                renderer.reportAdShownToLoaders()

                renderer.playerListener?.onVideoAdStarted(
                    adinfo = renderer.videoAdInfo,
                    algoInfo = renderer.videoAlgoInfo
                ) != null // done once a player listener has heard it
            })
            // The queue is run right away so the new task is tried without waiting for another
            // event.
            renderer.deferredTaskExecutor.executeTasks()
        }

        // This check is queued on every change, whether playing or paused.
        renderer.deferredTaskExecutor.tasksList.add(SASDeferredTask(PlayingChangedCheck(renderer)))
        renderer.deferredTaskExecutor.executeTasks()
        //Verify is audio is playing or not
        renderer.monitorAudioPlaybackChange()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                // If the player is ready but the duration is unknown, this branch only logs;
                // onTimelineChanged calls onMediaIsPrepared once the duration arrives.
                if (renderer.exoPlayer.duration != C.TIME_UNSET) {
                    // The player is ready and the media duration is known.
                    renderer.onMediaIsPrepared()
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        renderer.playerOverlayController?.logCurrentPlayerDelay("ready, unknown duration in onPlaybackStateChanged")
                    }
                }
            }
            Player.STATE_ENDED -> {
                // The state is set to COMPLETED on every end, including ends after a loop restart.
                renderer.playerState = SASNativeVideoAdRenderer.PlayerState.COMPLETED
                // This guard reports completion once; with looping, later ends only set the state
                // and restart.
                if (!renderer.mediaHasCompleted) {
                    renderer.mediaHasCompleted = true
                    renderer.deferredTaskExecutor.tasksList.add(SASDeferredTask {
                        renderer.playerListener?.onVideoAdCompleted() != null
                    })
                    // The completion task is queued before this check, so both are in the queue in
                    // that order before executeTasks runs.
                    renderer.deferredTaskExecutor.tasksList.add(SASDeferredTask(PlaybackStateChangedCheck(renderer)))
                    renderer.deferredTaskExecutor.executeTasks()

                    renderer.openMeasurementManager.getSession(renderer.videoLayersController.videoFrameLayout)
                        ?.onVideoComplete()

                    CoroutineScope(Dispatchers.Main).launch {
                        renderer.playerOverlayController?.logCurrentPlayerDelay("ended in onPlaybackStateChanged")
                    }
                }

                // The restart is checked on every end, after any first-completion reporting.
                if (renderer.configuration.loopWhenVideoEnds) {
                    renderer.performPlayerRestart()
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Unlike the other logs, this one is launched on the Default dispatcher.
        CoroutineScope(Dispatchers.Default).launch {
            renderer.playerOverlayController?.logCurrentPlayerDelay("error in onPlayerError")
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // An empty timeline is ignored, and window 0 is taken as the media.
        if (!timeline.isEmpty) {
            // Get the media duration (C.TIME_UNSET if not available)
            val windowDurationMs = timeline.getWindow(0, Timeline.Window()).durationMs

            // Both conditions are needed because the ready state and the duration can arrive in
            // either order.
            if (windowDurationMs != C.TIME_UNSET &&
                renderer.exoPlayer.playbackState == Player.STATE_READY
            ) {
                // The player is ready and the media duration is known.
                renderer.onMediaIsPrepared()
            }
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Every format of every group is scanned until a MIME type starts with "audio", for
        // example "audio/mp4a-latm". Once mediaHasAudio is true, no later scan runs, and the flag
        // is never reset here.
        for (i in tracks.groups) {
            if (!renderer.mediaHasAudio) {
                for (j in 0 until i.length) {
                    i.mediaTrackGroup.getFormat(j).sampleMimeType.let { sampleMimeType ->
                        if (sampleMimeType != null && sampleMimeType.startsWith(
                                MimeTypes.BASE_TYPE_AUDIO
                            )
                        ) {
                            renderer.mediaHasAudio = true
                            // This returns from the whole callback, not just the inner loop.
                            return
                        }
                    }
                }
            }
        }
    }
}
