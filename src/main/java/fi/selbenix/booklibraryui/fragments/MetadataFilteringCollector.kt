/*
 * Wraps a downstream collector and forwards a value only when its entry guid is among the
 * metadata's guids or equals the fragment's current podcast series guid.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata

import kotlinx.coroutines.flow.FlowCollector

// Passes on only loading events for this book's entries or its podcast series.
internal class MetadataFilteringCollector<T>(
    private val downstream: FlowCollector<T>,
    private val metadata: Metadata,
    private val fragment: BookDetailsFragment,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: any value that is not a LoadingEvent throws ClassCastException, so T
        // must be that type.
        value as BookLibraryEntry.LoadingEvent
        // Both guid sources are read on every emission, so a podcast series set after collection
        // begins still matches.
        if (metadata.guids().contains(value.bookLibraryEntry.guid) || fragment.podcastSeries?.guid == value.bookLibraryEntry.guid) {
            downstream.emit(value)
        }
    }
}
