/*
 * Relays each editions analytics event to the library logger as an Event with the same id and
 * parameters, after two side effects: a page navigation sets a new random ScreenId external
 * attribute, and an opened issue notifies the review prompt tracker.
 */
package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.maggio.library.Provider
import java.util.UUID

class EditionsScreenIdUpdatingAnalytics(private val logger: LibraryEventLogger) : AnalyticsListener {
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        if (event.name.id == "Did navigate to page") {
            val screenId = UUID.randomUUID().toString()
            logger.addExternalAttributes(mutableMapOf<String, Any>("ScreenId" to screenId))
        }
        // The reader opened an issue: the review prompt's editions_issues_read counts it.
        if (event.name == AnalyticsEventId.EVENT_OPENED_ISSUE) {
            // The ?. chain skips the call when the async provider, its manager or the tracker is
            // null.
            Provider.async?.reviewPromptManager?.tracker?.onIssueRead()
        }

        val newEvent = Event.create(event.name.id)
        newEvent.attributes = event.parameters.toMutableMap()

        logger.onEvent(newEvent)
    }
}
