package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Public case class to initialise SCSTrackingEventManager
 * @hide Hide this class from the documentation.
 */
public final class SCSTrackingEventDefaultFactory {

    /**
     * A list of tracking events.
     */
    @NonNull
    public final List<SCSTrackingEvent> events;

    /**
     * Constructor.
     */
    public SCSTrackingEventDefaultFactory(@NonNull final List<SCSTrackingEvent> trackingEvents) {
        // The list is kept by reference. SCSTrackingEventManager copies it, so consuming events
        // there never changes this list.
        events = trackingEvents;
    }

}
