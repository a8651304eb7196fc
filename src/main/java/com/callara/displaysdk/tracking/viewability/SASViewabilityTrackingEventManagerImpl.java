/*
 * Tracks viewability pixels by adding up how long each event's viewability criteria stay met. Once
 * the accumulated time reaches the event's exposition time, the pixel fires through the inherited
 * trackEvent. Viewable and viewcount pixels also receive the progress time in seconds as a num1
 * macro.
 */
package com.callara.displaysdk.tracking.viewability;


import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventDefaultFactory;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventManager;
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSViewabilityTrackingEventManager$EventProgression;
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Base implementation for the viewability tracking event manager.
 */
public final class SASViewabilityTrackingEventManagerImpl extends SCSTrackingEventManager {

    public SCSViewabilityStatus currentViewabilityStatus;

    public long previousTimestamp;

    /**
     * Progress time in milliseconds. It is read when a pixel fires, and a negative value means no
     * num1 macro is added.
     */
    public long progressTime;

    public Timer timer;

    public ArrayList<SCSViewabilityTrackingEventManager$EventProgression> viewabilityEvents;

    public SASViewabilityTrackingEventManagerImpl(@NonNull SCSTrackingEventDefaultFactory defaultFactory, @NonNull HashMap urlSubstitutions) {
        super(defaultFactory, urlSubstitutions);
    }

    /**
     * Updates the exposition duration of the given event and tracks it once its viewability criteria are reached.
     *
     * @return true if the event has been tracked
     */
    public final boolean updateViewabilityStatusForEvent(SCSViewabilityTrackingEventManager$EventProgression progression,
            double viewableArea, long elapsedTime) {
        SASViewabilityTrackingEvent event = progression.event;
        // The event's duration grows only while the visible area is at least the event's threshold
        // and the elapsed time is non-negative. Example: with area 0.5 and expositionTime 2000, a
        // call with 0.6 and 1500 gives a duration of 1500 and returns false. A following call with
        // 0.6 and 600 gives 2100 and tracks the pixel. A call with 0.4 or a negative elapsed time
        // resets the duration to 0.
        if (viewableArea >= event.area && elapsedTime >= 0L) {
            progression.currentDuration += elapsedTime;
            // currentDuration is not reset after tracking. Any later call that still meets the
            // criteria returns true and tracks the pixel again.
            if (progression.currentDuration >= event.expositionTime) {
                SCSLog log = SCSLog.getSharedInstance();
                StringBuilder builder = new StringBuilder("Viewability criteria reached for pixel '")
                        .append(event.eventName).append("' after ");
                log.logDebug("SCSViewabilityTrackingEventManager",
                        builder.append(progression.currentDuration).append(" ms").toString());
                String eventName = event.eventName;
                // The map stays empty for event names other than "Viewable" and "viewcount", and
                // whenever progressTime is negative.
                HashMap macros = new HashMap<>();
                // viewable and viewcount pixels report the progress time in seconds
                if (progressTime >= 0L) {
                    SCSConstants.ViewabilityEvent viewableEvent = SCSConstants.ViewabilityEvent.VIEWABLE;
                    if (!"Viewable".equals(eventName)) {
                        List supportedEvents = SCSConstants.SmartMetric.SUPPORTED_EVENTS;
                        if ("viewcount".equals(eventName)) {
                            // The millisecond value is divided by 1000.0, so a progressTime of
                            // 2500 becomes "2.5" in the num1 macro.
                            macros.put("num1={0}&", String.valueOf(Math.max(progressTime, 0L) / 1000.0));
                        }
                    } else {
                        macros.put("num1={0}&", String.valueOf(Math.max(progressTime, 0L) / 1000.0));
                    }
                }
                // The macros go in the first map, and an empty second map is passed to trackEvent.
                trackEvent(event, macros, new HashMap());
                return true;
            }
        } else {
            // Any call that fails the area or elapsed-time check restarts the accumulation from 0.
            progression.currentDuration = 0L;
        }
        return false;
    }

}
