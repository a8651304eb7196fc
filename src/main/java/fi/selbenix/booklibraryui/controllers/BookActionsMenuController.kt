/*
 * Builds and refreshes a modal dialog of per-book actions: downloading or deleting the audio and
 * EPUB content, and toggling read state. show() inflates one row for each action that applies,
 * keeps the root layout, then calls update() to fill in each row's title, icon and click handler
 * from the library cache. update() can be called again while the dialog is open to reflect new
 * download state or progress. Row clicks are forwarded to the Listener. When the dialog is
 * dismissed, the dialog reference is cleared and the listener is notified once and then dropped.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookActionsMenuItemBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.fragments.details.BookAvailabilityKt.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.audioDownloadProgress
import fi.selbenix.booklibraryui.library.audioLibraryEntry
import fi.selbenix.booklibraryui.library.textDownloadProgress
import fi.selbenix.booklibraryui.library.textLibraryEntry
import fi.selbenix.booklibraryui.library.textState
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log

/**
 * Displays menu with book actions like downloading/removing the book content, or marking it as read.
 *
 * Shows the action matching the current state of the book, e.g. "Download EPUB" if EPUB is not
 * downloaded yet.
 */
class BookActionsMenuController(listener: Listener) {
    /**
     * Nullable so onDidCloseDialog() can drop it. Once it is null, row clicks and close
     * notifications are silently ignored, even if show() is called again.
     */
    private var listener: Listener? = listener

    /**
     * Non-null from show() until the dismiss callback runs. That makes it the guard that keeps a
     * second dialog from opening.
     */
    private var dialog: AlertDialog? = null

    /**
     * Root of the inflated menu, set once in show() and never cleared. update() returns early
     * while it is null, so calling it before the first show() does nothing.
     */
    private var contentView: LinearLayout? = null

    /**
     * Must run on the main thread because it inflates views and creates a dialog. The order
     * matters: rows are added, then contentView is assigned, then update() fills them in, then the
     * dialog is created and shown.
     */
    @MainThread
    fun show(
        activity: Activity,
        libraryCache: Map<Guid, BookLibraryEntry>,
        metadata: Metadata,
        isMarkedAsRead: Boolean?
    ) {
        // Only one dialog at a time: a second show() is ignored until onDidCloseDialog() clears
        // this field on dismiss.
        if (dialog != null) {
            Log.debug { "Already showing dialog" }
            return
        }

        val layoutInflater: LayoutInflater = activity.layoutInflater

        // Inflated without a parent because the layout becomes the dialog's custom view rather
        // than being attached to an existing hierarchy.
        val view = layoutInflater.inflate(R.layout.booklibraryui_book_actions_menu, null)
        val layout = view as LinearLayout

        // Item views are tagged with fixed ids (1 = audio, 2 = text, 4 = mark as read) so update() can find them
        if (isBookTypeAvailable(BookType.Audio, metadata)) {
            // Each row is inflated unattached and then added. The order of addView calls sets the
            // on-screen order: audio, then text, then mark as read.
            val item_view = BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false)
            item_view.booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_audiobook)
            item_view.root.id = 1
            layout.addView(item_view.root)
        }

        if (isBookTypeAvailable(BookType.Text, metadata)) {
            val item_view = BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false)
            item_view.booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_epub)
            item_view.root.id = 2
            layout.addView(item_view.root)
        }

        // Null means read state is not applicable, so no row is created. Both true and false show
        // the row, and update() picks its label.
        if (isMarkedAsRead != null) {
            val item_view = BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false)
            item_view.booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_mark_as_read)
            item_view.root.id = 4
            layout.addView(item_view.root)
        }

        // Must be set before update() below, or update() would return early and the rows would
        // keep their layout defaults.
        contentView = layout

        update(libraryCache, metadata, isMarkedAsRead)

        val dialog = AlertDialog.Builder(activity)
            .setView(layout)
            .setOnDismissListener { onDidCloseDialog() }
            .create()

        this.dialog = dialog

        dialog?.show()
    }

    /**
     * Closes dialog if it is being shown.
     */
    @MainThread
    fun close() {
        // Dismissing fires the dismiss listener set in show(), which runs onDidCloseDialog(). If
        // no dialog is showing, this is a no-op.
        dialog?.dismiss()
    }

    /**
     * Only refreshes rows that show() created, because findViewById returns null for missing ids.
     * Passing metadata with more book types later therefore cannot add rows.
     */
    @MainThread
    fun update(
        libraryCache: Map<Guid, BookLibraryEntry>,
        metadata: Metadata,
        isMarkedAsRead: Boolean?
    ) {
        val contentView = contentView ?: return

        contentView.findViewById<View>(1)?.let { item_view ->
            val entry = audioLibraryEntry(metadata, libraryCache)
            // A missing library entry is treated as NOT_CREATED, so the row offers a download.
            val state = entry?.state(BookType.Audio) ?: BookLibraryEntry.State.NOT_CREATED
            updateBookItem(
                view = item_view,
                state = state,
                type = BookType.Audio,
                deleteTitle = when (metadata.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_delete_audiobook
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_delete_album
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_delete_playlist
                    MediaKind.PODCAST -> R.string.booklibraryui_book_actions_delete_podcast
                },
                partialDeleteTitle = when (metadata.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_delete_audiobook_partial
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_delete_album_partial
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_delete_playlist_partial
                    MediaKind.PODCAST -> R.string.booklibraryui_book_actions_delete_podcast_partial
                },
                downloadIcon = R.drawable.booklibraryui_book_actions_download_audiobook,
                downloadTitle = when (metadata.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_download_audiobook
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_download_album
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_download_playlist
                    MediaKind.PODCAST -> R.string.booklibraryui_book_actions_download_podcast
                },
                downloadProgress = entry?.audioDownloadProgress
            )
        }

        contentView.findViewById<View>(2)?.let { item_view ->
            val entry = textLibraryEntry(metadata, libraryCache)
            // Text state and progress come from the entry's text-specific helpers, both of which
            // take the metadata. The audio row instead uses state(BookType.Audio).
            val state = entry?.textState(metadata) ?: BookLibraryEntry.State.NOT_CREATED
            updateBookItem(
                view = item_view,
                state = state,
                type = BookType.Text,
                deleteTitle = R.string.booklibraryui_book_actions_delete_epub,
                partialDeleteTitle = R.string.booklibraryui_book_actions_delete_epub_partial,
                downloadIcon = R.drawable.booklibraryui_book_actions_download_epub,
                downloadTitle = R.string.booklibraryui_book_actions_download_epub,
                downloadProgress = entry?.textDownloadProgress(metadata)
            )
        }

        contentView.findViewById<View>(4)?.let { item_view ->
            val resources = contentView.resources

            // The else branch covers false and also null. If a later update() passes null while
            // the row exists, the row shows the mark-as-read action.
            val (action, title, icon) = when (isMarkedAsRead) {
                true -> Triple(
                    Action.MARK_AS_UNREAD,
                    when (metadata.kind) {
                        MediaKind.BOOK -> resources.getString(R.string.booklibraryui_book_actions_mark_as_unread)
                        MediaKind.ALBUM, MediaKind.PLAYLIST, MediaKind.PODCAST -> resources.getString(
                            R.string.booklibraryui_book_actions_mark_as_unlistened
                        )
                    },
                    R.drawable.booklibraryui_book_actions_mark_as_unread
                )

                else -> Triple(
                    Action.MARK_AS_READ,
                    when (metadata.kind) {
                        MediaKind.BOOK -> resources.getString(R.string.booklibraryui_book_actions_mark_as_read)
                        MediaKind.ALBUM, MediaKind.PLAYLIST, MediaKind.PODCAST -> resources.getString(
                            R.string.booklibraryui_book_actions_mark_as_listened
                        )
                    },
                    R.drawable.booklibraryui_book_actions_mark_as_read
                )
            }

            // The non-null assertions rely on every row being inflated from the same item layout,
            // which defines both ids.
            item_view.findViewById<TextView>(R.id.booklibraryui_book_actions_menu_item_title)!!.text = title
            item_view.findViewById<ImageView>(R.id.booklibraryui_book_actions_menu_item_icon)!!.setImageResource(icon)
            // The click listener is replaced on every update(), so a click always sends the action
            // computed from the latest isMarkedAsRead.
            item_view.setOnClickListener {
                onDidClickMarkAsRead(action)
            }
        }
    }

    // Sets the item's icon, title and click action from the download state
    private fun updateBookItem(
        view: View,
        state: BookLibraryEntry.State,
        type: BookType,
        @StringRes deleteTitle: Int,
        @StringRes partialDeleteTitle: Int,
        @DrawableRes downloadIcon: Int,
        @StringRes downloadTitle: Int,
        downloadProgress: Int?
    ) {
        // Exhaustive over State. The fully downloaded, partially downloaded and downloading states
        // all show the delete icon and send DELETE; only their titles differ.
        when (state) {
            BookLibraryEntry.State.DOWNLOADED -> {
                updateBookItemIcon(view).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                updateBookItemTitle(view).setText(deleteTitle)
                view.setOnClickListener {
                    onDidClickItem(type, Action.DELETE)
                }
            }

            BookLibraryEntry.State.PARTIALLY_DOWNLOADED -> {
                updateBookItemIcon(view).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                updateBookItemTitle(view).setText(partialDeleteTitle)
                view.setOnClickListener {
                    onDidClickItem(type, Action.DELETE)
                }
            }

            BookLibraryEntry.State.DOWNLOADING -> {
                updateBookItemIcon(view).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                // A progress of 42 becomes "(42%)", and null becomes an empty string. The result
                // fills the placeholder in the cancel-download title.
                val progress = downloadProgress?.let { String.format("(%d%%)", it) }.orEmpty()
                updateBookItemTitle(view).text = view.resources.getString(
                    R.string.booklibraryui_book_actions_cancel_download,
                    progress
                )
                // While a download is in progress, the click sends DELETE, and the title presents
                // it as cancelling the download.
                view.setOnClickListener { onDidClickItem(type, Action.DELETE) }
            }

            // An entry that exists but has no content is handled the same as no entry at all: both
            // offer DOWNLOAD with the type-specific icon and title.
            BookLibraryEntry.State.UNDOWNLOADED,
            BookLibraryEntry.State.NOT_CREATED -> {
                updateBookItemIcon(view).setImageResource(downloadIcon)
                updateBookItemTitle(view).setText(downloadTitle)
                view.setOnClickListener {
                    onDidClickItem(type, Action.DOWNLOAD)
                }
            }
        }
    }

    /**
     * Despite its name, this only looks up the row's icon view. Callers set the image themselves.
     */
    private fun updateBookItemIcon(view: View): ImageView {
        return view.findViewById(R.id.booklibraryui_book_actions_menu_item_icon)!!
    }

    /**
     * Looks up the row's title view; callers set the text. It throws if the row lacks the title
     * id.
     */
    private fun updateBookItemTitle(view: View): TextView {
        return view.findViewById(R.id.booklibraryui_book_actions_menu_item_title)!!
    }

    /**
     * Forwards row clicks while a listener is held. After dismissal the listener is null and
     * clicks are dropped.
     */
    private fun onDidClickItem(type: BookType, action: Action) {
        listener?.onDidClickItem(type, action)
    }

    private fun onDidClickMarkAsRead(action: Action) {
        listener?.onDidClickMarkAsRead(action)
    }

    /**
     * Clearing the dialog first lets show() pass its guard again. The listener then gets exactly
     * one close callback before it is released.
     */
    private fun onDidCloseDialog() {
        dialog = null
        listener?.onDidCloseDialog()
        listener = null
    }

    /**
     * Receives row clicks and the close event. All three calls arrive on the main thread, from
     * view and dialog callbacks.
     */
    interface Listener {
        fun onDidClickItem(
            type: BookType,
            action: Action
        )
        fun onDidClickMarkAsRead(action: Action)
        fun onDidCloseDialog()
    }

    /**
     * DOWNLOAD and DELETE reach onDidClickItem together with a BookType. MARK_AS_READ and
     * MARK_AS_UNREAD reach onDidClickMarkAsRead.
     */
    enum class Action {
        DOWNLOAD,
        DELETE,
        MARK_AS_READ,
        MARK_AS_UNREAD,
    }
}
