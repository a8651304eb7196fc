/*
 * Sends a "Did open book category" event to the library event logger once the provider's single
 * yields one. The event carries the category both as a plain value and as a one-element path.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.rx.optionalSubscribeBy

object EventLoggingHelper {
    private val eventLogger: ProviderSingleOptionalWrapper<LibraryEventLogger> = Provider.eventLogger

    fun didOpenCategory(category: String) {
        eventLogger.single.optionalSubscribeBy {
            val event = Event.create("Did open book category")
            event.setAttribute("BookCategory", category)
            event.setAttribute("BookCategoryPath", listOf(category))
            it.onEvent(event)
        }
    }
}
