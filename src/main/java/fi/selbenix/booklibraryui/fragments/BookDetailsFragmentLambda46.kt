/*
 * Carries the fragment and metadata into a callback that passes loaded book positions to
 * BookDetailsFragment.onBookPositionsLoaded, with the metadata placed before the fragment.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.metadata.Metadata

class BookDetailsFragmentLambda46(
    @JvmField val fragment: BookDetailsFragment,
    @JvmField val metadata: Metadata,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        BookDetailsFragment.onBookPositionsLoaded(metadata, fragment, p1 as BookPositions)
}
