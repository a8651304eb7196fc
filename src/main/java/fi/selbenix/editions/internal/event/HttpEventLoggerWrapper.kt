package fi.selbenix.editions.internal.event

import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.common.analytics.http.HttpEventLogger

/** Sends the events written to it to the appconfig's HTTP analytics endpoint through [logger]. */
internal class HttpEventLoggerWrapper(private val logger: HttpEventLogger) : EventWriter {
    override fun write(event: Event) {
        logger.onEvent(event)
    }
}
