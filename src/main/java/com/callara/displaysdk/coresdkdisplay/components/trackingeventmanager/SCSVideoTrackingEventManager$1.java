/*
 * Orders video tracking events by ascending getEventOffset value: an event at offset 5 sorts
 * before one at offset 10, and equal offsets compare as 0.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import java.util.Comparator;

public final class SCSVideoTrackingEventManager$1 implements Comparator<SCSVideoTrackingEvent> {
    @Override
    public final int compare(SCSVideoTrackingEvent event1, SCSVideoTrackingEvent event2) {
        if (event1.getEventOffset() < event2.getEventOffset()) {
            return -1;
        }
        return event1.getEventOffset() > event2.getEventOffset() ? 1 : 0;
    }
}
