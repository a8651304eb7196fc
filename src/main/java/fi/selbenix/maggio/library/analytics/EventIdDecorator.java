/*
 * Adds a unique EventId attribute to analytics events through one shared instance.
 */
package fi.selbenix.maggio.library.analytics;

import fi.selbenix.common.analytics.Event;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class EventIdDecorator {

    public static final EventIdDecorator INSTANCE = new EventIdDecorator();

    private EventIdDecorator() {}

    public final void decorateEvent(Event event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Each call generates a new random UUID, so two events never share an ID even when
        // decorated in quick succession.
        event.setAttribute("EventId", UUID.randomUUID().toString());
    }
}
