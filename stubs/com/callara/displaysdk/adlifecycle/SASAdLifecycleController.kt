// Stand-in for the display-ad SDK's ad lifecycle controller (the tree's copy of the SDK lacks it;
// no registry serves the SDK), written from its callers: the renderers report video events,
// impressions and sound to it, and ask it to close the ad view.
package com.callara.displaysdk.adlifecycle

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

interface SASAdLifecycleController {
    /** Told when the ad starts and stops playing sound. */
    interface AudioPlaybackListener {
        fun onAudioPlaybackStart()
        fun onAudioPlaybackStop()
    }

    val audioPlaybackListenerList: List<AudioPlaybackListener>

    fun getAdViewController(): SASAdViewController

    fun onVideoEvent(event: SCSConstants.VideoEvent, position: Long)

    fun onImpression()

    fun onAudioPlaybackStart()

    fun onAudioPlaybackStop()

    fun closeAdView()

    /** Stops counting the ad's viewability; when clearing, its pixels still pending are dropped. */
    fun stopViewabilityTracking(clearPendingEvents: Boolean)
}
