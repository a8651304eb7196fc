package com.callara.displaysdk.coresdkdisplay.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's constants, joined from their pieces (CustomerFeedback). VideoEvent, ViewabilityEvent,
 * SmartMetric and ParameterType had no piece in the tree: they are stand-ins written from their
 * callers (no registry serves the SDK), with the standard VAST event names.
 */
public abstract class SCSConstants {

    public abstract static class CustomerFeedback {
        /**
         * Reasons are keyed by integer codes 1 to 6. Looking up any other code returns null from get,
         * so callers must handle a missing reason.
         */
        public static final HashMap<Integer, String> DEFAULT_REASONS = new HashMap<Integer, String>() {
            {
                put(1, "The ad is covering the page content");
                put(2, "There is no ad shown here");
                put(3, "The ad is inappropriate");
                put(4, "The ad is malicious");
                put(5, "I am not interested in this ad");
                put(6, "This ad is not appropriate for my age");
            }
        };
    }

    /** Video player events and their VAST tracking event names. */
    public enum VideoEvent {
        LOADED("loaded"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        PAUSE("pause"),
        RESUME("resume"),
        MUTE("mute"),
        UNMUTE("unmute"),
        SKIP("skip"),
        CLICK("click"),
        TIME_TO_CLICK("timeToClick"),
        PLAYER_EXPAND("playerExpand"),
        PLAYER_COLLAPSE("playerCollapse"),
        FULLSCREEN("fullscreen"),
        EXIT_FULLSCREEN("exitFullscreen");

        /** Events that fire once per ad. */
        public static final List<VideoEvent> CONSUMABLE_EVENTS = Collections.unmodifiableList(Arrays.asList(
                LOADED, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, SKIP, TIME_TO_CLICK));

        /** Events that fire each time they happen. */
        public static final List<VideoEvent> NON_CONSUMABLE_EVENTS = Collections.unmodifiableList(Arrays.asList(
                PAUSE, RESUME, MUTE, UNMUTE, CLICK, PLAYER_EXPAND, PLAYER_COLLAPSE, FULLSCREEN, EXIT_FULLSCREEN));

        public final String eventName;

        VideoEvent(String eventName) {
            this.eventName = eventName;
        }
    }

    /** VAST viewable impression events. */
    public enum ViewabilityEvent {
        VIEWABLE("Viewable");

        public static final List<ViewabilityEvent> CONSUMABLE_EVENTS = Collections.singletonList(VIEWABLE);
        public static final List<ViewabilityEvent> NON_CONSUMABLE_EVENTS = Collections.emptyList();

        public final String eventName;

        ViewabilityEvent(String eventName) {
            this.eventName = eventName;
        }

        /** The event of that name, or null. */
        public static ViewabilityEvent enumValueFromEventName(String eventName) {
            for (ViewabilityEvent event : values()) {
                if (event.eventName.equals(eventName)) {
                    return event;
                }
            }
            return null;
        }
    }

    /** The ad server's own metrics, fired like tracking events. */
    public enum SmartMetric {
        VIEWCOUNT("viewcount");

        public static final List<SmartMetric> CONSUMABLE_EVENTS = Collections.singletonList(VIEWCOUNT);
        public static final List<SmartMetric> NON_CONSUMABLE_EVENTS = Collections.emptyList();
        /** Names of every metric. */
        public static final List<String> SUPPORTED_EVENTS;

        static {
            ArrayList<String> names = new ArrayList<>();
            for (SmartMetric metric : values()) {
                names.add(metric.metricName);
            }
            SUPPORTED_EVENTS = Collections.unmodifiableList(names);
        }

        public final String metricName;

        SmartMetric(String metricName) {
            this.metricName = metricName;
        }

        /** The metric of that name, or null. */
        public static SmartMetric enumValueFromMetricName(String metricName) {
            for (SmartMetric metric : values()) {
                if (metric.metricName.equals(metricName)) {
                    return metric;
                }
            }
            return null;
        }
    }

    /** The forms a VAST time offset takes: a percentage, an HH:MM:SS duration, or neither. */
    public enum ParameterType {
        percent,
        duration,
        timeOfDay
    }
}
