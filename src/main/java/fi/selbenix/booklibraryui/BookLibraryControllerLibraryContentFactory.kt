/*
 * Three-argument function that joins an incoming Optional, AppContentProvider and BookPositions
 * with a Context, ReadingListController and LastAccessedStore fixed at construction. It returns
 * whatever BookLibraryController.createLibraryContent produces from all six.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Optional

class BookLibraryControllerLibraryContentFactory(
    @JvmField val context: Context,
    @JvmField val readingListController: ReadingListController,
    @JvmField val lastAccessedStore: LastAccessedStore
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?
    ): Any? {
        // Arguments are cast by position, so callers must pass the Optional, the provider and the
        // positions in exactly this order or a cast fails.
        val optional = first as Optional<*>
        val provider = second as AppContentProvider
        val positions = third as BookPositions
        return BookLibraryController.createLibraryContent(
            context,
            readingListController,
            lastAccessedStore,
            optional,
            provider,
            positions
        )
    }
}
