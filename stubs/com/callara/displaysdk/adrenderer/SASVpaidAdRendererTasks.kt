// The display-ad SDK's small tasks of the VPAID renderer (missing from the tree's copy of the SDK; no
// registry serves it), written from their caller VpaidUrlHandler: the Open Measurement runnables that
// it posts for the VPAID player's events (resumed, paused, quartiles, complete, volume), handed on to
// the ad view session, and the deferred tasks that report the impression and a volume change to the
// lifecycle controller, done once a controller has heard them. The quartile runnables' number is the
// merged lambda's class id, which the event names already tell apart.
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl.AdViewSessionImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

internal class AdResumedRunnable(private val session: AdViewSessionImpl) : Runnable by AdViewSessionImpl.PlayRunnable(session)

internal class AdPausedRunnable(private val session: AdViewSessionImpl) : Runnable by AdViewSessionImpl.SessionResumeRunnable(session)

internal class AdCompleteRunnable(private val session: AdViewSessionImpl) : Runnable {
    override fun run() = session.onVideoComplete()
}

internal class FirstQuartileRunnable(private val session: AdViewSessionImpl, @Suppress("unused") private val classId: Int) : Runnable {
    override fun run() = session.trackFirstQuartile()
}

internal class MidpointRunnable(private val session: AdViewSessionImpl, @Suppress("unused") private val classId: Int) : Runnable {
    override fun run() = session.trackMidpoint()
}

internal class ThirdQuartileRunnable(private val session: AdViewSessionImpl, @Suppress("unused") private val classId: Int) : Runnable {
    override fun run() = session.trackThirdQuartile()
}

internal class VolumeChangeRunnable(private val session: AdViewSessionImpl, private val volume: Float) : Runnable {
    override fun run() = session.setVolume(volume)
}

internal class AdImpressionTask(private val renderer: SASVpaidAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean = renderer.adLifecycleController?.let { controller ->
        controller.onImpression()
        renderer.openMeasurementManager.getSession(renderer.measuredView)?.let { session ->
            SCSUtil.getMainLooperHandler().post { session.videoImpression() }
        }
        true
    } ?: false
}

internal class AdVolumeTask(private val renderer: SASVpaidAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean = renderer.adLifecycleController?.let { controller ->
        controller.onVideoEvent(if (renderer.isMuted) VideoEvent.MUTE else VideoEvent.UNMUTE, renderer.currentPosition)
        true
    } ?: false
}
