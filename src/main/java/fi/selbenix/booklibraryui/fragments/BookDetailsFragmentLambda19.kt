/*
 * Carries the metadata, menu controller and activity into a two-argument callback that forwards
 * them, together with an Optional and a BookLibrary, to BookDetailsFragment.loadBookDetails.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.fragment.app.FragmentActivity
import fi.selbenix.booklibraryui.controllers.BookActionsMenuController
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Optional

class BookDetailsFragmentLambda19(
    @JvmField val metadata: Metadata,
    @JvmField val controller: BookActionsMenuController,
    @JvmField val activity: FragmentActivity,
) : (Any?, Any?) -> Any? {
    /**
     * The argument order is fixed: the first must be an Optional and the second a BookLibrary, or
     * the casts fail.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        BookDetailsFragment.loadBookDetails(
            metadata,
            controller,
            activity,
            p1 as Optional<*>,
            p2 as BookLibrary,
        )
}
