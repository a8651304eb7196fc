// Stand-in for the display-ad SDK's video tracking event (no registry serves the SDK), written from
// the ad response parser and the VAST processor that build it from an event name and its URL.
package com.callara.displaysdk.tracking.video

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSVideoTrackingEvent

data class SASVideoTrackingEvent(
    val name: String,
    val url: String,
    val consumable: Boolean,
) : SCSVideoTrackingEvent {
    override fun getEventName(): String = name
    override fun getEventUrl(): String = url
    override fun isEventConsumable(): Boolean = consumable

    /** These events are fired by name when the player reports them, not at an offset. */
    override fun getEventOffset(): Long = 0L
}
