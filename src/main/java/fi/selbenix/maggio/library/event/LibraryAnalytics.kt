/*
 * Process-wide analytics hub that fans each call out to the configured event loggers plus one
 * optional, UUID-tagged set of activity loggers. configure must run before events reach the main
 * loggers, and a second call is ignored until reset clears every field. Session start and resume
 * also notify the session-id coordinator. Events built asynchronously arrive through a Single and
 * join the same path once it succeeds.
 */
package fi.selbenix.maggio.library.event

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import fi.selbenix.rxjava.Single
import java.util.UUID

object LibraryAnalytics : EventWriter {
    private var eventLoggers: List<LibraryEventLogger>? = null
    /**
     * Only one activity set exists at a time: setActivityLoggers replaces it, and the UUID lets
     * removeActivityLoggers drop it only for the caller that set it.
     */
    private var activityLoggers: Pair<UUID, List<LibraryEventLogger>>? = null

    private var analyticsSessionIdCoordinator: AnalyticsSessionIdCoordinator? = null
    private var screenIdCoordinator: ScreenIdCoordinator? = null

    override fun write(event: Event) {
        // Each write stamps a fresh EventId. If the event has no attributes map, no id is added.
        event.attributes?.put("EventId", UUID.randomUUID().toString())
        mapFunctionToLoggers { it.onEvent(event) }
    }

    /**
     * Writes an event created using a [Single].
     */
    fun write(singleEvent: Single<Event>) {
        singleEvent.subscribeBy(
            {
                Log.warn("Failed to create event: $it")
            },
            { write(it) }
        )
    }

    private fun isEventLoggingConfigured(): Boolean = eventLoggers != null

    private fun mapFunctionToLoggers(function: (LibraryEventLogger) -> Unit) {
        // Activity loggers still receive the call when the main loggers are unset; that case only
        // logs a warning.
        eventLoggers?.forEach(function) ?: Log.warn("No event loggers have been set!")
        activityLoggers?.second?.forEach(function)
    }

    fun addExternalAttributes(externalAttributes: Map<String, Any>) {
        mapFunctionToLoggers { it.addExternalAttributes(externalAttributes) }
    }

    fun configure(
        eventLoggers: List<LibraryEventLogger>,
        analyticsSessionIdCoordinator: AnalyticsSessionIdCoordinator,
        screenIdCoordinator: ScreenIdCoordinator
    ) {
        // Configuration happens once only; call reset before configuring again.
        if (isEventLoggingConfigured()) {
            Log.error("Event logging has already been configured.")
            return
        }

        this.analyticsSessionIdCoordinator = analyticsSessionIdCoordinator
        this.screenIdCoordinator = screenIdCoordinator
        this.eventLoggers = eventLoggers
    }

    fun endSession() {
        mapFunctionToLoggers { it.endSession() }
    }

    fun removeActivityLoggers(uuid: UUID) {
        activityLoggers?.let {
            // A stale UUID, such as one from an activity set that has since been replaced, leaves
            // the current set untouched.
            if (it.first == uuid) {
                activityLoggers = null
            }
        }
    }

    fun removeExternalAttribute(key: String) {
        mapFunctionToLoggers { it.removeExternalAttribute(key) }
    }

    fun reset() {
        activityLoggers = null
        eventLoggers = null
        analyticsSessionIdCoordinator = null
        screenIdCoordinator = null
    }

    fun resumeSession() {
        // The coordinator is notified before the loggers. If it is unset, a warning is logged and
        // the loggers are still called.
        analyticsSessionIdCoordinator?.onResumeSession() ?: Log.warn("Use configure before using this class")
        mapFunctionToLoggers { it.resumeSession() }
    }

    fun setActivityLoggers(uuid: UUID, eventLoggers: List<LibraryEventLogger>) {
        activityLoggers = Pair(uuid, eventLoggers)
    }

    fun setSignedIn(value: Boolean) {
        mapFunctionToLoggers { it.setSignedIn(value) }
    }

    fun startSession() {
        analyticsSessionIdCoordinator?.onStartSession() ?: Log.warn("Use configure before using this class")
        mapFunctionToLoggers { it.startSession() }
    }
}
