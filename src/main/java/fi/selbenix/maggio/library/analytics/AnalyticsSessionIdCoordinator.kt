package fi.selbenix.maggio.library.analytics

import fi.selbenix.maggio.library.event.LibraryAnalytics
import java.util.UUID

/**
 * Gives each analytics session its own id, which every later event carries as the external
 * attribute SessionId: a new one when a session starts, the same one when it resumes.
 */
class AnalyticsSessionIdCoordinator {
    private var sessionId: String? = null

    fun onStartSession() {
        publish(UUID.randomUUID().toString())
    }

    fun onResumeSession() {
        publish(sessionId ?: UUID.randomUUID().toString())
    }

    private fun publish(id: String) {
        sessionId = id
        LibraryAnalytics.addExternalAttributes(mapOf(SESSION_ID_ATTRIBUTE to id))
    }

    private companion object {
        const val SESSION_ID_ATTRIBUTE = "SessionId"
    }
}
