/*
 * Gives the list code one set of view properties for a book list item, so the same binding logic
 * works on the library's layout or on a host's own layout.
 */
package fi.selbenix.booklibraryui.binding.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The views of a book list item, from the library's layout or the host's own. */
interface BookListItemBindingOverrideAdapter {
    val bookListItemCover: ImageView
    val bookListItemTitle: TextView
    val bookListItemAuthor: TextView
    val booklibraryuiBookListItemCoverSelectedOverlay: View
    val booklibraryuiBookListItemCoverPositioningContainer: View
    val bookListReadButton: ImageView
    val bookListReadDiskButton: ImageView
    val bookListListenButton: ImageView
    val bookListListenDiskButton: ImageView
    /**
     * A nested adapter, so a host layout must also provide the progress overlay's text view and
     * its root.
     */
    val booklibraryuiProgressOverlay: ProgressOverlayBindingOverrideAdapter
    val booklibraryuiBookListItemRatingContainer: LinearLayout
    val booklibraryuiBookListItemRatingLabel: TextView
    val booklibraryuiBookListItemRatingIcon: ImageView
    val root: View
}
