/*
 * A flow whose collectors receive only the source's events for this book or its series.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.metadata.Metadata

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MetadataFilteringFlow<T>(
    private val source: Flow<T>,
    private val metadata: Metadata,
    private val fragment: BookDetailsFragment,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Each collect starts a fresh collection of source, wrapping that collector in its own
        // filter.
        source.collect(
            MetadataFilteringCollector(
                downstream = collector,
                metadata = metadata,
                fragment = fragment,
            ),
        )
    }
}
