package fi.selbenix.common.analytics

/** Takes analytics events, e.g. to hand them to the event loggers. */
interface EventWriter {
    fun write(event: Event)
}
