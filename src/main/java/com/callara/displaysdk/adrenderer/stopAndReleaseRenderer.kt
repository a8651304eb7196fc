/*
 * Tears down a native video renderer: it stops and releases the player, cancels the progress timer
 * and stops viewability tracking. When playback began but the media never completed, it queues and
 * runs an on-destroy deferred task and posts a session-finish runnable to the main looper. It then
 * stops any Open Measurement session for the video frame layout. If audio playback start was
 * reported, it also reports the audio stop.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl.SessionFinishRunnable
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.util.deferredtask.SASDeferredTask

@Suppress("NOTHING_TO_INLINE")
internal inline fun stopAndReleaseRenderer(renderer: SASNativeVideoAdRenderer) {
    val openMeasurementManager = renderer.openMeasurementManager
    renderer.exoPlayer.stop()
    renderer.exoPlayer.release()
    renderer.progressTimer.cancel()
    renderer.adLifecycleController?.stopViewabilityTracking(true)
    // Playback was started but destroyed before the media completed
    @Suppress("KotlinConstantConditions")
    if(!renderer.mediaHasCompleted && renderer.playerState != SASNativeVideoAdRenderer.PlayerState.NOT_STARTED) {
        val task = SASDeferredTask(SASNativeVideoAdRendererOnDestroyLambda(renderer))
        renderer.deferredTaskExecutor.tasksList.add(task)
        renderer.deferredTaskExecutor.executeTasks()

        openMeasurementManager.getSession(renderer.videoLayersController.videoFrameLayout)
            ?.let {
                SCSUtil.getMainLooperHandler().post(SessionFinishRunnable(it))
            }
    }
    openMeasurementManager.getSession(renderer.videoLayersController.videoFrameLayout)?.stopSession()
    if (renderer.startAudioPlaybackLifecycleCalled) {
        renderer.adLifecycleController?.onAudioPlaybackStop()
    }
}
