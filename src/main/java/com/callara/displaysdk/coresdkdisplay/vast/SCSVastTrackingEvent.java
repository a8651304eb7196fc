/*
 * Builds a video tracking event from a tracking XML node: the event attribute gives its name, an
 * optional offset attribute gives a millisecond offset, the trimmed text content gives its URL,
 * and the name decides whether it is consumable. consumableStatusFromName looks the name up among
 * both video events and smart metrics. The getters then expose these public fields through
 * SCSVideoTrackingEvent.
 */
package com.callara.displaysdk.coresdkdisplay.vast;

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSVideoTrackingEvent;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import org.w3c.dom.Node;

public final class SCSVastTrackingEvent implements SCSVideoTrackingEvent {

    public String name;
    public String url;
    public boolean isConsumable;
    /**
     * Stays 0 when the node has no offset attribute, and is -1 when the attribute is not a time.
     */
    public long offset;

    public SCSVastTrackingEvent(final Node node) {
        // If the node has no event attribute, getNamedItem returns null and this line throws
        // NullPointerException.
        this.name = node.getAttributes().getNamedItem("event").getNodeValue();
        // An HH:MM:SS offset becomes milliseconds, in whole seconds. A percentage, or a value that
        // is no time, stays negative, so the video manager leaves it out of its video events rather
        // than placing it at the start.
        if (node.getAttributes().getNamedItem("offset") != null) {
            long offsetSeconds = SCSVastUtil.parseDurationTimeOffset(node.getAttributes().getNamedItem("offset").getNodeValue());
            this.offset = offsetSeconds < 0 ? -1L : offsetSeconds * 1000L;
        }
        this.url = node.getTextContent().trim();
        this.isConsumable = consumableStatusFromName(name);
    }

    public SCSVastTrackingEvent() {
    }

    public static boolean consumableStatusFromName(final String eventName) {
        boolean isEventConsumable;
        SCSConstants.VideoEvent videoEvent = null;
        // Names match regardless of case, so "Start" finds the same event as "start"; when nothing
        // matches, videoEvent stays null.
        for (SCSConstants.VideoEvent value : SCSConstants.VideoEvent.values()) {
            if (value.eventName.equalsIgnoreCase(eventName)) {
                videoEvent = value;
                break;
            }
        }

        SCSConstants.SmartMetric smartMetricEvent = SCSConstants.SmartMetric.enumValueFromMetricName(eventName);

        // A consumable set wins over a non-consumable one, so a name that one enum marks
        // consumable and the other marks non-consumable counts as consumable.
        if (SCSConstants.VideoEvent.CONSUMABLE_EVENTS.contains(videoEvent)
                || SCSConstants.SmartMetric.CONSUMABLE_EVENTS.contains(smartMetricEvent)) {
            isEventConsumable = true;
        } else if (SCSConstants.VideoEvent.NON_CONSUMABLE_EVENTS.contains(videoEvent)
                || SCSConstants.SmartMetric.NON_CONSUMABLE_EVENTS.contains(smartMetricEvent)) {
            isEventConsumable = false;
        } else {
            // A name found in neither enum's sets counts as non-consumable, and the mismatch is
            // only logged at debug level.
            isEventConsumable = false;
            SCSLog.getSharedInstance().logDebug("SCSVastTrackingEvent",
                    "Event " + eventName + " is neither consumable nor nonconsumable! It has been assumed as non consumable.");
        }

        return isEventConsumable;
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

    @Override
    public long getEventOffset() {
        return offset;
    }
}
