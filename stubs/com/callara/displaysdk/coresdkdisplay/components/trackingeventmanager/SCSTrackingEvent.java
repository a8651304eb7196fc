// Stand-in for the display-ad SDK's tracking event contract (no registry serves the SDK), written
// from SCSTrackingEventManager, which fires an event's URL and drops it once fired if consumable.
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

public interface SCSTrackingEvent {
    String getEventName();

    String getEventUrl();

    boolean isEventConsumable();
}
