package fi.selbenix.editions.internal.event

import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsListener

/** The listener that stands in when the host gives none: it drops every event. */
internal class DummyListener : AnalyticsListener {
    override fun onAnalyticsEvent(event: AnalyticsEvent) = Unit
}
