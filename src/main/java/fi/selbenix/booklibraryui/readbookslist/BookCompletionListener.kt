/*
 * Marks editions as completed in the read-books list when any of several sources reports that one
 * was finished. The sources are an optional stream of completed edition guids, direct completion
 * callbacks, audiobook player state changes and reaching the last page in the reader. Every path
 * ends in setCompleted, which looks the guid up through the app content provider's item metadata
 * and hands the guids it gets back to ReadBooksListStore with completed set to true. Most of the
 * other listener callbacks do nothing.
 */
package fi.selbenix.booklibraryui.readbookslist

import android.app.Activity
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerStateContext
import fi.selbenix.booklibraryui.audiobooks.PlaybackMetadata
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.epub3.Epub3EventListener
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable

class BookCompletionListener(
    private val readBooksListStore: ReadBooksListStore,
    private val didCompleteEdition: Observable<Guid>?,
) : PlayerEventListener, ReaderUiEventListener, Epub3EventListener {
    private val appContentProvider = Provider.appContentProvider

    init {
        // The disposable returned by this subscription is not kept, so this class never cancels
        // it.
        didCompleteEdition?.subscribeBy { guid ->
            setCompleted(guid)
        }?.ignoreDisposable()
    }

    override fun onPresented(guid: Guid) {}

    override fun onDidProgress(guid: Guid, progress: Double, shouldKeepProgressLocally: Boolean) {}

    override fun onDidComplete(guid: Guid) {
        setCompleted(guid)
    }

    override fun onDismissed(guid: Guid) {}

    override fun onDismissed(
        activity: Activity,
        book: Book,
    ) {}

    override fun onPlaybackStateChanged(
        player: AudiobookPlayer,
        state: PlayerEventListener.State,
    ) {
        // Full metadata marks the player's own guid, and only on BOOK_DID_COMPLETE. PerTrack
        // metadata marks the single track's guid, and only on TRACK_DID_COMPLETE. Any other
        // context is ignored.
        when (player.metadata) {
            is PlaybackMetadata.Full ->
                if (state.info.context == AudiobookPlayerStateContext.BOOK_DID_COMPLETE) {
                    setCompleted(player.guid)
                }
            is PlaybackMetadata.PerTrack ->
                if (state.info.context == AudiobookPlayerStateContext.TRACK_DID_COMPLETE) {
                    val trackGuid = state.info.trackGuid
                    // Without a track guid there is nothing to mark, so the event is logged and
                    // dropped.
                    if (trackGuid == null) {
                        Log.error { "Track guid not available when track did complete" }
                        return
                    }
                    setCompleted(trackGuid)
                }
        }
    }

    override fun onPresented(
        activity: Activity,
        book: Book,
        name: String,
        orientation: ReaderUiEventListener.Orientation
    ) {}

    override fun onFontSizeChanged(
        activity: Activity,
        book: Book,
        fontSize: Int,
    ) {}

    override fun onThemeChanged(
        activity: Activity,
        book: Book,
        theme: String
    ) {}

    override fun onLayoutChanged(
        activity: Activity,
        book: Book,
        orientation: ReaderUiEventListener.Orientation,
        maxCharactersInALine: Int,
        numberOfColumns: Int
    ) {}

    override fun onTocOpened(
        activity: Activity,
        book: Book
    ) {}

    override fun onTocClosed(
        activity: Activity,
        book: Book
    ) {}

    override fun onNavigatedToPage(
        activity: Activity,
        book: Book,
        pageNumber: Int,
        totalPages: Int
    ) {
        // Reaching the final page counts as finishing, for example page 250 of 250. Going back to
        // that page later just sets the same entry to true again.
        if (pageNumber == totalPages) {
            setCompleted(book.guid)
        }
    }

    private fun setCompleted(guid: Guid) {
        // Only guids that come back in the metadata result are stored, so a guid the provider
        // returns no metadata for is not marked.
        appContentProvider.single
            .flatMap { provider ->
                provider.itemMetadata(listOf(guid))
            }.subscribeBy { result ->
            readBooksListStore.setCompleted(result.map { metadata -> metadata.guid }, true)
        }
    }
}
