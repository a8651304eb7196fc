package fi.selbenix.booklibraryui.analytics

import fi.selbenix.common.analytics.Event

/** The host's listener to the library's analytics events (handed to Richie.books). */
interface BooksAnalyticsEventListener {
    fun onAnalyticsEvent(event: Event)
}
