package fi.selbenix.editions.internal.event

import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.EventWriter

/** Writes each event to every one of [writers]. */
internal class MultiEventWriter(private val writers: Set<EventWriter>) : EventWriter {
    override fun write(event: Event) {
        writers.forEach { it.write(event) }
    }
}
