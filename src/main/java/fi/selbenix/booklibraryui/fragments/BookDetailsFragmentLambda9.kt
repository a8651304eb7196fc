/*
 * Binds metadata to a callback that forwards it, with a BookPositions argument, to
 * BookDetailsFragment.onBookPositions.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.metadata.Metadata

class BookDetailsFragmentLambda9(
    @JvmField val metadata: Metadata,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = BookDetailsFragment.onBookPositions(metadata, p1 as BookPositions)
}
