/*
 * Wraps a viewability event's name and URL as an immutable tracking event. Its consumable flag is
 * fixed at construction from the ViewabilityEvent value that the name maps to.
 */
package com.callara.displaysdk.coresdkdisplay.vast;

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEvent;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

public final class SCSVastViewabilityEvent implements SCSTrackingEvent {

    public final String name;
    public final String url;
    public final boolean isConsumable;

    public SCSVastViewabilityEvent(final String eventName, final String url) {
        this.name = eventName;
        this.url = url;

        SCSConstants.ViewabilityEvent viewabilityEvent = SCSConstants.ViewabilityEvent.enumValueFromEventName(eventName);
        boolean isEventConsumable;
        // The flag is true only when the mapped value is in CONSUMABLE_EVENTS. A value in neither
        // set is treated as non-consumable and logged at debug level, so an unclassified name
        // gives the same flag as one listed as non-consumable.
        if (SCSConstants.ViewabilityEvent.CONSUMABLE_EVENTS.contains(viewabilityEvent)) {
            isEventConsumable = true;
        } else if (SCSConstants.ViewabilityEvent.NON_CONSUMABLE_EVENTS.contains(viewabilityEvent)) {
            isEventConsumable = false;
        } else {
            isEventConsumable = false;
            SCSLog.getSharedInstance().logDebug("SCSVastViewabilityEvent",
                    "Event " + eventName + " is neither consumable nor nonconsumable! It has been assumed as non consumable.");
        }
        this.isConsumable = isEventConsumable;
    }

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public String getEventUrl() {
        return url;
    }

    @Override
    public boolean isEventConsumable() {
        return isConsumable;
    }
}
