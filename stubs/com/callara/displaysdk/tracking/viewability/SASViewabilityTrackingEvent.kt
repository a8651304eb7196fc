// Stand-in for the display-ad SDK's viewability tracking event (no registry serves the SDK),
// written from its callers: the pixel fires once the ad has shown at least `area` (0..1) of its
// pixels for `expositionTime` ms in one run (SASViewabilityTrackingEventManagerImpl).
package com.callara.displaysdk.tracking.viewability

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEvent

data class SASViewabilityTrackingEvent(
    @JvmField val eventName: String,
    @JvmField val url: String,
    @JvmField val expositionTime: Long,
    @JvmField val area: Double,
) : SCSTrackingEvent {
    override fun getEventName(): String = eventName
    override fun getEventUrl(): String = url

    /** A viewability pixel counts once. */
    override fun isEventConsumable(): Boolean = true
}
