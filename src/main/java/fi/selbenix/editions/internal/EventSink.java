/*
 * Forwards generic analytics events to the editions analytics listener, but only events whose name
 * matches the id of a known AnalyticsEventId. Attribute values are turned into strings, and the
 * event's activity is passed along.
 */
package fi.selbenix.editions.internal;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.EventWriter;
import fi.selbenix.editions.AnalyticsEvent;
import fi.selbenix.editions.AnalyticsEventId;
import fi.selbenix.editions.AnalyticsListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EventSink implements EventWriter {
    public static final int $stable = 8;

    private final AnalyticsListener analyticsListener;

    public EventSink(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    @Override // fi.selbenix.common.analytics.EventWriter
    public void write(Event event) {
        AnalyticsEventId analyticsEventId = null;
        // Linear search over all ids where the first match wins; an event whose name matches no id
        // is dropped without notice.
        Iterator iterator = AnalyticsEventId.getEntries().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            AnalyticsEventId next = (AnalyticsEventId) iterator.next();
            if (Intrinsics.areEqual(next.getId(), event.getName())) {
                analyticsEventId = next;
                break;
            }
        }
        if (analyticsEventId == null) {
            return;
        }
        Map<String, Object> attributes = event.getAttributes();
        if (attributes == null) {
            // A null attribute map is sent on as an empty map, never as null.
            attributes = MapsKt.emptyMap();
        }
        Map<String, String> stringAttributes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // String.valueOf turns a null value into the text "null", and LinkedHashMap keeps the
            // source map's iteration order.
            stringAttributes.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        this.analyticsListener.onAnalyticsEvent(new AnalyticsEvent(analyticsEventId, stringAttributes, event.getActivity()));
    }
}
