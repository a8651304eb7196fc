package fi.selbenix.maggio.library.analytics

import android.content.Context
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.maggio.library.event.LibraryAnalytics

/**
 * The app's analytics as one event logger, for modules that write to a logger (the e-paper
 * reader's analytics): everything is handed on to LibraryAnalytics and its loggers.
 */
object LibraryAnalyticsEventLogger : LibraryEventLogger {
    override fun onCreate(context: Context) = Unit

    override fun startSession() = LibraryAnalytics.startSession()

    override fun resumeSession() = LibraryAnalytics.resumeSession()

    override fun endSession() = LibraryAnalytics.endSession()

    override fun setSignedIn(isSignedIn: Boolean) = LibraryAnalytics.setSignedIn(isSignedIn)

    override fun addExternalAttributes(attributes: Map<String, Any>) = LibraryAnalytics.addExternalAttributes(attributes)

    override fun removeExternalAttribute(name: String) = LibraryAnalytics.removeExternalAttribute(name)

    override fun onEvent(event: Event) = LibraryAnalytics.write(event)
}
