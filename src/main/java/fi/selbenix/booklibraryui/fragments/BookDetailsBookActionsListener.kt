/*
 * Handles clicks from the book-actions menu for the book shown in a BookDetailsFragment:
 * downloading and deleting each book format, marking the book read or unread, and dropping the
 * fragment's menu controller when the dialog closes. Each handler first reads the fragment's
 * current metadata and returns silently if it is null, so clicks that arrive before metadata is
 * set do nothing.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.controllers.BookActionsMenuController
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.subscribeBy

/**
 * A listener for actions on individual books (audiobooks or ebooks).
 *
 * Implements [BookActionsMenuController.Listener].
 */
class BookDetailsBookActionsListener(
    private val fragment: BookDetailsFragment,
) : BookActionsMenuController.Listener {
    override fun onDidClickItem(
        type: BookType,
        action: BookActionsMenuController.Action,
    ) {
        // Both the metadata and the loading controller must be present; if either is null the
        // click is dropped without logging.
        val metadata = fragment.metadata ?: return
        val bookLoadingController = fragment.bookLoadingController ?: return

        // Only DOWNLOAD and DELETE are handled for either format; any other action is logged as a
        // warning and ignored.
        when (type) {
            is BookType.Audio ->
                when (action) {
                    BookActionsMenuController.Action.DOWNLOAD -> fragment.loadAudiobookIfAvailable(metadata)
                    BookActionsMenuController.Action.DELETE ->
                        bookLoadingController.deleteLibraryEntry(metadata, BookType.Audio)
                    else -> Log.warn { "Invalid action: $action" }
                }
            is BookType.Text ->
                when (action) {
                    BookActionsMenuController.Action.DOWNLOAD -> fragment.loadTextIfAvailable(metadata)
                    BookActionsMenuController.Action.DELETE -> {
                        // Deleting a text book needs its concrete text type, so a null text type
                        // throws IllegalStateException instead of deleting anything.
                        val textType = metadata.textType ?: error("no text type")
                        bookLoadingController.deleteLibraryEntry(metadata, textType)
                    }
                    else -> Log.warn { "Invalid action: $action" }
                }
        }
    }

    override fun onDidClickMarkAsRead(action: BookActionsMenuController.Action) {
        val metadata = fragment.metadata ?: return
        // Only the two mark actions map to a completion flag; any other action returns before the
        // read list is touched.
        val isCompleted =
            when (action) {
                BookActionsMenuController.Action.MARK_AS_READ -> true
                BookActionsMenuController.Action.MARK_AS_UNREAD -> false
                else -> return
            }

        // The store arrives asynchronously, and an empty Optional means nothing is marked.
        fragment.readBooksListStore.single.subscribeBy(onSuccess = { optional: Optional<ReadBooksListStore> ->
            optional.value?.setCompleted(metadata.guids(), isCompleted)
        })
    }

    override fun onDidCloseDialog() {
        // Clears the fragment's reference so it no longer holds the closed menu's controller.
        fragment.bookActionsMenuController = null
    }
}
