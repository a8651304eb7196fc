package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.util.deferredtask.SASDeferredTask

/**
 * This method sets the muted status of the mute button and sets the volume back to 0 or 1 depending on the provided [isMuted].
 * Also sends Open Measurement events.
 * @param isMuted True to mute the video
 * @param trackEvents True will track the events and post updates into the OMSDK SDK
 */
internal fun SASNativeVideoAdRenderer.applyMuteState(isMuted: Boolean, trackEvents: Boolean) {
    // Volume is set first so the value read for the session below is already 0 or 1.
    val videoEvent: VideoEvent =
        if (isMuted) {
            exoPlayer.setVolume(0f)
            VideoEvent.MUTE
        } else {
            exoPlayer.setVolume(1f)
            VideoEvent.UNMUTE
        }

    muteController?.setMuted(isMuted)

    // Captured before the task is queued, so the event carries the position at the moment of the
    // mute change, even if the task runs later.
    val videoCurrentPosition = exoPlayer.currentPosition
    if (trackEvents) {
        val adViewSession = openMeasurementManager.getSession(videoLayersController.videoFrameLayout)
        if (adViewSession != null) {
            // Volume is read now, the session update runs later on the main thread
            val volume = exoPlayer.volume
            SCSUtil.getMainLooperHandler().post(Runnable {
                adViewSession.setVolume(volume)
            })
        }
        deferredTaskExecutor.tasksList.add(SASDeferredTask {
            // For example, 12345 ms is reported as 12.345 s.
            openMeasurementManager.adViewVideoEvents.onVolumeChange(videoEvent, videoCurrentPosition * 0.001f) // From ms to s
            true
        })
        deferredTaskExecutor.executeTasks()
    }
}
