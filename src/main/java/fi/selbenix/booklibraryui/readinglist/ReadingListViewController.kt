/*
 * Drives the reading list toggle shown for one book, where the book counts as selected if any of
 * its guids is on the reading list or anything of it is fully downloaded. Clicking adds the book
 * to the list, or, when it already counts as selected, asks for confirmation before removing it
 * from the list or deleting its downloaded entries. The controller is obtained through a provider,
 * so both the click handling and update run only once it has been delivered. The button's look is
 * set only by update, which runs at construction and must be called again after changes, since the
 * toggle does not call it.
 */
package fi.selbenix.booklibraryui.readinglist

import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.existingLibraryEntries
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnythingFullyDownloaded
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider

/**
 * Controls the reading list button of a book, showing whether the book is on the reading list
 * or downloaded, and adding or removing it when clicked.
 */
public class ReadingListViewController(
    private val secondaryReadingListContainer: ViewGroup,
    private val secondaryText: TextView,
    private val bookLibrary: BookLibrary,
    private val metadata: Metadata,
    private val tokenProvider: TokenProvider
) {
    private val readingListController: ProviderSingleWrapper<ReadingListController> = Provider.readingListController
    private val resources = secondaryText.context.resources

    /**
     * Read once from resources; when true, users without a token get a toast instead of any list
     * change.
     */
    private val readingListRequiresLogin =
        resources.getBoolean(R.bool.booklibraryui_reading_list_requires_login)

    init {
        secondaryReadingListContainer.setOnClickListener {
            if (readingListRequiresLogin && !tokenProvider.hasToken) {
                Toast.makeText(
                    secondaryReadingListContainer.context,
                    R.string.booklibraryui_detail_reading_list_not_logged_in,
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                toggleReadingListMembership()
            }
        }
        // Sets the initial selected state and label before any click.
        update()
    }

    private fun toggleReadingListMembership() {
        val context = secondaryReadingListContainer.context
        readingListController.single.subscribeBy { controller ->
            val guids = metadata.guids()
            // The state is worked out again at click time, so the choice reflects the list and
            // downloads as they are now, not as they were at the last update.
            val isInReadingList = guids.any { controller.readingListContainsGuid(it) }
            val libraryEntries = bookLibrary.existingLibraryEntries(metadata)
            val isDownloaded = metadata.isAnythingFullyDownloaded(libraryEntries)
            if (isInReadingList || isDownloaded) {
                AlertDialog.Builder(context).apply {
                    setMessage(context.getString(R.string.booklibraryui_delete_book_alert_message))
                    setPositiveButton(
                        context.getString(R.string.booklibraryui_delete_book_alert_delete)
                    ) { _, _ ->
                        when {
                            // Removing through the controller also deletes the book's guids from
                            // the library, so the else branch is needed only for books that are
                            // downloaded but not on the list.
                            isInReadingList -> controller.removeFromReadingList(metadata.guids())
                            else -> libraryEntries.values.forEach { libraryEntry ->
                                libraryEntry.delete()
                            }
                        }
                    }
                    // Cancelling leaves both the list and the downloads untouched.
                    setNegativeButton(context.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
                }.create().show()
            } else {
                // Reached only when the book is neither on the list nor downloaded; guids already
                // on the list are skipped by the controller.
                controller.addToReadingList(metadata.guids())
            }
        }
    }

    public fun update() {
        readingListController.single.subscribeBy { controller ->
            val guids = metadata.guids()
            val isInReadingList = guids.any { controller.readingListContainsGuid(it) }
            val libraryEntries = bookLibrary.existingLibraryEntries(metadata)
            val isDownloaded = metadata.isAnythingFullyDownloaded(libraryEntries)

            // This is the same test the click handler uses, so the selected label appears exactly
            // when a click would ask to delete.
            if (isInReadingList || isDownloaded) {
                secondaryReadingListContainer.isSelected = true
                secondaryText.text =
                    resources.getString(R.string.booklibraryui_detail_secondary_reading_list_selected)
            } else {
                secondaryReadingListContainer.isSelected = false
                secondaryText.text =
                    resources.getString(R.string.booklibraryui_detail_secondary_reading_list_unselected)
            }
        }
    }
}
