/*
 * Tracks one library item across its text forms (epub, edition, epub3) and its audio form, and
 * answers per-type questions about download state, presentation state and progress. The item's
 * storage objects are not held here: most of them are fetched from the Delegate on every access
 * and passed to BookLibraryEntryState. Each startLoading call creates a BookDownload for one type
 * and keeps it in `downloads`. That download's listener updates `isGettingDownloadInfo` and turns
 * each callback into a LoadingEvent on `loadingEvents`. stopLoading cancels the download and drops
 * it, and the listener clears finished downloads. Both maps are shared between the state queries
 * and those callbacks.
 */
package fi.selbenix.booklibraryui.library

import android.content.Context
import android.content.Intent

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackInfo
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackNotAvailable
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.download.Epub3LoadingState
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.epub3.Epub3Library
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Editions
import fi.selbenix.editions.OpenError

import java.util.UUID

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * One entry per guid, implementing Item. `uuid` is used only to build `edition`, and
 * `secondaryGuid` is kept only for callers. All storage work goes through `delegate`.
 */
public class BookLibraryEntry(private val delegate: Delegate,
                              override val guid: Guid,
                              uuid: UUID?,
                              public val secondaryGuid: Guid?,
                              public override val kind: MediaKind,
                              ) : Item {
    /**
     * These can be exposed for binding in a reactive way.
     */
    private val loadingEventPublisher = MutableSharedFlow<LoadingEvent>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * With no replay, events emitted while nothing is collecting are lost. A collector that lags
     * more than 10 events behind loses the oldest ones, because DROP_OLDEST means emit never
     * suspends.
     */
    public val loadingEvents: SharedFlow<LoadingEvent> = loadingEventPublisher.asSharedFlow()

    /**
     * Values are computed by BookLibraryEntryState for one type at a time. The companion's
     * isOnDisk treats PARTIALLY_DOWNLOADED, DOWNLOADING and DOWNLOADED as having data on disk.
     */
    public enum class State {
        NOT_CREATED,
        UNDOWNLOADED,
        PARTIALLY_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
    }

    /**
     * isPresentable checks for PRESENTABLE. A ChangedPresentationState event signals that this
     * value may have changed for a type.
     */
    public enum class PresentationState {
        NOT_PRESENTABLE,
        PRESENTABLE,
    }

    /**
     * Per type, this is true from onDownloadWillStart until any later listener callback or
     * stopLoading for that type. A missing key reads as false through `== true`. It is passed into
     * state() for Epub, Audio and Edition, but not for Epub3.
     */
    private val isGettingDownloadInfo = mutableMapOf<BookType, Boolean>()

    // Active downloads, keyed by book type.
    private val downloads = mutableMapOf<BookType, BookDownload>()

    /**
     * Null when the entry was built without a uuid. In that case delete(Text.Edition) does nothing
     * and openEdition reports EDITION_NOT_FOUND.
     */
    public val edition: BooksEdition? = uuid?.let { BooksEdition(it) }

    /**
     * Fetched once at construction, unlike the getters below, which ask the delegate again on
     * every read.
     */
    private val epub3Library = delegate.epub3Library()

    /**
     * Each read asks the delegate again, so two reads may differ. Methods that need the audiobook
     * twice copy it into a local first.
     */
    private val audiobook: Audiobook? get() = delegate.audiobook(guid)

    /**
     * state() and presentationState() read this getter. openEdition and startDownloadingEdition
     * call delegate.editions() directly instead.
     */
    private val editions: Editions? get() = delegate.editions()

    private val epub: Book? get() = delegate.epub(guid)

    /**
     * Null when the delegate has no epub for this guid.
     */
    public val epubLoadingState: Book.LoadingState? get() = epub?.loadingState

    public val audiobookLoadingState: Audiobook.LoadingState? get() = audiobook?.loadingState

    /**
     * Taken from the active BookDownload rather than from a stored object, so it becomes null once
     * that download is cleared on completion, failure or stop.
     */
    public val editionLoadingState: BooksEdition.LoadingState? get() = downloads[BookType.Text.Edition]?.editionLoadingState

    /**
     * Null whenever no epub3 BookDownload is in `downloads`, for the same reason as
     * editionLoadingState.
     */
    public val epub3LoadingState: Epub3LoadingState? get() = downloads[BookType.Text.Epub3]?.epub3LoadingState

    /**
     * Every event carries the entry, the specific type and the userInfo that was passed to
     * startLoading, so a collector can match events to its request. Streaming loads pass a null
     * userInfo.
     */
    public sealed interface LoadingEvent {
        public val bookLibraryEntry: BookLibraryEntry
        public val type: BookType
        public val userInfo: Any?

        public data class ChangedPresentationState(
                public override val bookLibraryEntry: BookLibraryEntry,
                public override val type: BookType,
                public override val userInfo: Any?
        ) : LoadingEvent

        /**
         * Carries no figure. Collectors read downloadProgress(type) when they receive it.
         */
        public data class DownloadProgress(
                public override val bookLibraryEntry: BookLibraryEntry,
                public override val type: BookType,
                public override val userInfo: Any?,
        ) : LoadingEvent

        /**
         * Emitted by onDownloadCompleted. It is also emitted directly, with no download involved,
         * when streaming is requested for an audiobook that is already downloaded.
         */
        public data class LoadCompleted(
                public override val bookLibraryEntry: BookLibraryEntry,
                public override val type: BookType,
                public override val userInfo: Any?,
        ) : LoadingEvent

        public data class LoadDidStart(
                public override val bookLibraryEntry: BookLibraryEntry,
                public override val type: BookType,
                public override val userInfo: Any?,
        ) : LoadingEvent

        /**
         * failureReason is the value the BookDownload passed to onDownloadFailed. The download has
         * already been removed from `downloads` when this is emitted.
         */
        public data class LoadFailed(public override val bookLibraryEntry: BookLibraryEntry,
                                     public override val type: BookType,
                                     public override val userInfo: Any?,
                                     val failureReason: FailureReason
        ) : LoadingEvent
        /**
         * Emitted before any BookDownload exists. This happens when the delegate cannot supply the
         * epub or audiobook, or has no Editions for an edition load.
         */
        public data class LoadStartFailed(public override val bookLibraryEntry: BookLibraryEntry,
                                          public override val type: BookType,
                                          public override val userInfo: Any?
        ) : LoadingEvent
        /**
         * Comes only from the listener's onDownloadStopped. stopLoading itself emits nothing; it
         * only cancels the download.
         */
        public data class LoadStopped(public override val bookLibraryEntry: BookLibraryEntry,
                                     public override val type: BookType,
                                     public override val userInfo: Any?
       ) : LoadingEvent
        /**
         * Emitted after `isGettingDownloadInfo` is set, so a state() read made on receiving it
         * already sees the flag.
         */
        public data class LoadWillStart(public override val bookLibraryEntry: BookLibraryEntry,
                                        public override val type: BookType,
                                        public override val userInfo: Any?
        ) : LoadingEvent
    }

    /**
     * Owns the actual book objects, their creation and their deletion. This entry only looks them
     * up by guid, or passes them back to be deleted.
     */
    public interface Delegate {
        public fun delete(guid: Guid)

        public fun deleteEpub(epub: Book)
        public fun deleteEpub(guid: Guid)
        public fun deleteEdition(edition: BooksEdition)
        public fun deleteAudiobook(audiobook: Audiobook)
        public fun deleteAudiobook(guid: Guid)
        public fun deleteEpub3(guid: Guid)

        public fun downloadRequirements(): BookDownload.DownloadRequirements
        public fun epub(guid: Guid): Book?
        public fun epub3Library(): Epub3Library

        /**
         * A null result makes the matching start method emit LoadStartFailed and stop.
         */
        public fun getOrCreateEpub(guid: Guid): Book?
        public fun audiobook(guid: Guid): Audiobook?
        public fun editions(): Editions?

        public fun getOrCreateAudiobook(guid: Guid): Audiobook?

        public fun createAudioPlayer(audiobook: Audiobook, metadata: Metadata, playbackStartInfo: PlaybackStartInfo?): AudiobookPlayer?
        public fun existingAudiobookPlayer(audiobook: Audiobook):  AudiobookPlayer?
    }

    /**
     * Walks BookType.allTypes and returns at the first type whose state is DOWNLOADED.
     */
    public fun isAnythingFullyDownloaded(): Boolean {
        for (type in BookType.allTypes) {
            if (state(type) == State.DOWNLOADED) {
                return true
            }
        }
        return false
    }

    /**
     * True only for the ALBUM and PLAYLIST kinds. Every other MediaKind gives false.
     */
    public val isMusic: Boolean get() {
        return kind == MediaKind.ALBUM || kind == MediaKind.PLAYLIST
    }

    /**
     * Each call fetches fresh objects from the delegate. Epub3 state depends only on the library,
     * not on the flag map. The generic BookType.Text.Companion throws IllegalArgumentException.
     */
    public fun state(type: BookType): State = when (type) {
        BookType.Text.Epub -> BookLibraryEntryState.epubState(epub, isGettingDownloadInfo[BookType.Text.Epub] == true)
        BookType.Audio -> BookLibraryEntryState.audiobookState(audiobook, isGettingDownloadInfo[BookType.Audio] == true)
        BookType.Text.Edition -> BookLibraryEntryState.editionState(edition, editions, isGettingDownloadInfo[BookType.Text.Edition] == true, downloads[BookType.Text.Edition])
        BookType.Text.Epub3 -> BookLibraryEntryState.epub3State(guid, epub3Library)
        BookType.Text.Companion -> throw IllegalArgumentException("Cannot get state for generic BookType.Text; use a specific text type")
    }

    /**
     * Like state(), this throws for the generic Text.Companion. Epub3 asks the library by guid,
     * while the other types inspect their current object.
     */
    public fun presentationState(type: BookType): PresentationState = when (type) {
        BookType.Text.Epub -> BookLibraryEntryState.epubPresentationState(epub)
        BookType.Audio -> BookLibraryEntryState.audiobookPresentationState(audiobook)
        BookType.Text.Edition -> BookLibraryEntryState.editionPresentationState(edition, editions)
        BookType.Text.Epub3 -> BookLibraryEntryState.epub3PresentationState(guid, epub3Library)
        BookType.Text.Companion -> throw IllegalArgumentException("Cannot get presentation state for generic BookType.Text; use a specific text type")
    }

    /**
     * True when every given type, ignoring the generic BookType.Text, is downloaded.
     *
     * For example, to know if the audiobook is downloaded, use `isDownloaded(listOf(BookType.Audio))`
     */
    public fun isDownloaded(types: Collection<BookType>): Boolean {
        // Example: listOf(Text.Companion, Audio) checks only Audio. listOf(Text.Companion) filters
        // down to empty and returns true, and so does an empty collection.
        val typesToCompare = types.filterNot { it == BookType.Text.Companion }
        if (typesToCompare.isEmpty()) return true
        return typesToCompare.all { state(it) == State.DOWNLOADED }
    }

    public fun isAnythingDownloading(): Boolean {
        if (BookType.allTypes.isEmpty()) return false
        // Stops at the first type that is DOWNLOADING.
        return BookType.allTypes.any { state(it) == State.DOWNLOADING }
    }

    public fun isAnythingOnDisk(): Boolean {
        if (BookType.allTypes.isEmpty()) return false
        // Counts the same three states that isOnDisk treats as on disk. NOT_CREATED and
        // UNDOWNLOADED do not count.
        return BookType.allTypes.any { state(it) in listOf(State.DOWNLOADING, State.PARTIALLY_DOWNLOADED, State.DOWNLOADED) }
    }

    public fun isPresentable(type: BookType): Boolean {
        // Answers false up front, because presentationState would throw for the generic text type.
        if (type == BookType.Text.Companion) return false
        return presentationState(type) == PresentationState.PRESENTABLE
    }

    public fun delete() {
        // Removes the whole entry through the delegate by guid. Running downloads in `downloads`
        // are not stopped here.
        delegate.delete(guid)
    }

    /**
     * Edition deletion needs the edition object, so it does nothing without a uuid. The generic
     * text type deletes Epub, then Edition, then Epub3.
     */
    public fun delete(type: BookType) {
        when (type) {
            BookType.Text.Epub -> delegate.deleteEpub(guid)
            BookType.Audio -> delegate.deleteAudiobook(guid)
            BookType.Text.Edition -> edition?.let { delegate.deleteEdition(it) }
            BookType.Text.Epub3 -> delegate.deleteEpub3(guid)
            BookType.Text.Companion -> {
                delete(BookType.Text.Epub)
                delete(BookType.Text.Edition)
                delete(BookType.Text.Epub3)
            }
        }
    }

    /**
     * Null when the delegate has no epub for this guid. epub3Intent depends only on the library
     * and the guid.
     */
    public fun epubIntent(context: Context): Intent? = epub?.intentForReadingActivity(context)
    public fun epub3Intent(): Intent? = epub3Library.intent(guid)
    public fun audiobookIntent(context: Context, playbackStartInfo: PlaybackStartInfo? = null, metadata: Metadata? = null): Intent? =
        audiobook?.intentForPlayerActivity(context, playbackStartInfo, metadata)

    /**
     * Returns a player the delegate already has for this audiobook, or null when there is no
     * audiobook or no such player.
     */
    public fun existingAudiobookPlayer(): AudiobookPlayer? {
        val audiobook = audiobook ?: return null
        return delegate.existingAudiobookPlayer(audiobook)
    }

    /**
     * Returns null when there is no audiobook or the delegate cannot build a player. Otherwise the
     * new player has prepareForPlayback(shouldStartWhenReady) called on it before it is returned.
     */
    public fun createAudiobookPlayer(metadata: Metadata, playbackStartInfo: PlaybackStartInfo? = null, shouldStartWhenReady: Boolean): AudiobookPlayer? {
        val audiobook = audiobook ?: return null
        return delegate.createAudioPlayer(audiobook, metadata, playbackStartInfo)?.apply { prepareForPlayback(shouldStartWhenReady) }
    }

    /**
     * Returns a whole percentage, truncated. Example for an edition: progress 0.456 gives 45.
     * Example by bytes: 3,500,000 of 10,000,000 gives 350,000,000 / 10,000,000 = 35. Multiplying
     * by 100L keeps the product in Long arithmetic.
     */
    public fun downloadProgress(type: BookType): Int? = when (type) {
        BookType.Text.Edition -> {
            editionLoadingState?.let {
                val progress = it.progress
                (progress * 100.0).toInt()
            }
        }
        BookType.Text.Epub -> {
            epubLoadingState?.let {
                val bytesDownloaded = it.bytesDownloaded
                val expectedByteLength = it.expectedByteLength
                // Before the first byte arrives, or while the total length is unknown (not above
                // zero), the result is null rather than 0. This guard also avoids dividing by
                // zero.
                if (bytesDownloaded > 0 && expectedByteLength > 0) {
                    ((bytesDownloaded * 100L) / expectedByteLength).toInt()
                } else {
                    null
                }
            }
        }
        BookType.Text.Epub3 -> {
            // The epub3 figures are totals across the whole download and come from the active
            // BookDownload only.
            epub3LoadingState?.let {
                val bytesDownloaded = it.totalBytesDownloaded
                val expectedByteLength = it.totalExpectedByteLength
                if (bytesDownloaded > 0 && expectedByteLength > 0) {
                    ((bytesDownloaded * 100L) / expectedByteLength).toInt()
                } else {
                    null
                }
            }
        }
        BookType.Audio -> {
            // The audiobook figures are totals across its tracks, so a single finished track does
            // not read as 100.
            audiobookLoadingState?.let {
                val bytesDownloaded = it.totalBytesDownloaded
                val expectedByteLength = it.totalExpectedByteLength
                if (bytesDownloaded > 0 && expectedByteLength > 0) {
                    ((bytesDownloaded * 100L) / expectedByteLength).toInt()
                } else {
                    null
                }
            }
        }
        // A generic BookType.Text has no single progress; use a specific text type.
        BookType.Text.Companion -> {
            null
        }
    }

    /**
     * The callback is used only for errors here. A missing Editions, a missing uuid and a null key
     * from the provider all report EDITION_NOT_FOUND. When a key is found, the presenter receives
     * the same callback.
     */
    public fun openEdition(context: Context, editionsCallback: (error: OpenError) -> Unit) {
        val editions = delegate.editions()
        if (editions == null) {
            editionsCallback(OpenError.EDITION_NOT_FOUND)
            return
        }
        val edition = edition
        if (edition == null) {
            editionsCallback(OpenError.EDITION_NOT_FOUND)
            return
        }
        // The key arrives through a callback, so the presenter is reached only from inside it.
        editions.editionProvider.edition(edition.uuid) { editionKey ->
            if (editionKey != null) {
                editions.editionPresenter.openEdition(editionKey, context, editionsCallback)
            } else {
                editionsCallback(OpenError.EDITION_NOT_FOUND)
            }
        }
    }

    /**
     * Returns PositionPlaybackNotAvailable both when there is no audiobook and when the audiobook
     * returns null for the position.
     */
    public fun playbackInfoAtPosition(position: Position): PositionPlaybackInfo {
        val audiobook = audiobook
        if (audiobook != null) {
            return audiobook.playbackInfoAtPosition(position) ?: PositionPlaybackNotAvailable
        }
        return PositionPlaybackNotAvailable
    }

    /**
     * Does nothing when the delegate has no audiobook for this guid. No event is emitted.
     */
    public fun updateAudiobook(metadata: Metadata) {
        audiobook?.let {
            it.updateTracksFromMetadata(metadata)
        }
    }

    /**
     * Outcomes arrive as LoadingEvent values on loadingEvents, carrying `userInfo`. The generic
     * text type throws instead of loading.
     */
    public fun startLoading(type: BookType, metadata: Metadata, userInfo: Any? = null) {
        when (type) {
            BookType.Text.Epub -> startDownloadingEpub(metadata, userInfo)
            // Regular loading (the download button) only downloads. Streaming, started through
            // startLoadingAudiobookForStreaming, plays after loading and passes no userInfo.
            BookType.Audio -> startDownloadingAudiobook(metadata = metadata, shouldPlayAfterLoading = false, userInfo = userInfo)
            BookType.Text.Edition -> startDownloadingEdition(metadata, userInfo)
            BookType.Text.Epub3 -> startDownloadingEpub3(metadata, userInfo)
            BookType.Text.Companion -> {
                throw IllegalArgumentException("Cannot start loading generic BookType.Text; use a specific text type")
            }
        }
    }

    /**
     * For each type the flag is reset, the download is cancelled, and the download is dropped from
     * the map, so a later startLoading can create a new one. Only Audio goes through
     * clearDownload, which also disposes the download.
     */
    public fun stopLoading(type: BookType) {
        when (type) {
            BookType.Text.Epub -> {
                isGettingDownloadInfo[BookType.Text.Epub] = false
                downloads[BookType.Text.Epub]?.cancel()
                downloads.remove(BookType.Text.Epub)
            }
            BookType.Audio -> {
                isGettingDownloadInfo[BookType.Audio] = false
                downloads[BookType.Audio]?.cancel()
                clearDownload(BookType.Audio)
            }
            BookType.Text.Edition -> {
                isGettingDownloadInfo[BookType.Text.Edition] = false
                downloads[BookType.Text.Edition]?.cancel()
                downloads.remove(BookType.Text.Edition)
            }
            BookType.Text.Epub3 -> {
                isGettingDownloadInfo[BookType.Text.Epub3] = false
                downloads[BookType.Text.Epub3]?.cancel()
                downloads.remove(BookType.Text.Epub3)
            }
            // Stops Epub, Edition and Epub3 in that order.
            BookType.Text.Companion -> {
                stopLoading(BookType.Text.Epub)
                stopLoading(BookType.Text.Edition)
                stopLoading(BookType.Text.Epub3)
            }
        }
    }

    /**
     * Sets shouldPlayAfterLoading, which gives downloadFullAudiobook = false. For an already
     * downloaded audiobook it emits LoadCompleted at once, with a null userInfo.
     */
    public fun startLoadingAudiobookForStreaming(metadata: Metadata) {
        startDownloadingAudiobook(metadata, true, null)
    }

    /**
     * Stops every type in BookType.allTypes, one after another.
     */
    public fun stopLoading() {
        for (type in BookType.allTypes) {
            stopLoading(type)
        }
    }

    /**
     * Builds the string from state(), presentationState() and the loading-state getters, so each
     * call queries the delegate several times.
     */
    public override fun toString(): String {
        return "BookLibraryEntry(guid=$guid," +
        " epubState=${state(BookType.Text.Epub)}," +
        " epubLoadingState=$epubLoadingState," +
        " epubPresentationState=${presentationState(BookType.Text.Epub)}," +
        " audiobookState=${state(BookType.Audio)}," +
        " audiobookLoadingState=$audiobookLoadingState," +
        " audiobookPresentationState=${presentationState(BookType.Audio)}," +
        " editionState=${state(BookType.Text.Edition)}," +
        " editionLoadingState=$editionLoadingState," +
        " editionPresentationState=${presentationState(BookType.Text.Edition)}," +
        " epub3State=${state(BookType.Text.Epub3)}," +
        " epub3LoadingState=$epub3LoadingState," +
        " epub3PresentationState=${presentationState(BookType.Text.Epub3)})"
    }

    /**
     * Emits LoadStartFailed if no epub can be created. A partially downloaded book with no loading
     * state starts a download. If it already has a loading state, this call stops the book's
     * loading instead, and no event is emitted here.
     */
    private fun startDownloadingEpub(metadata: Metadata, userInfo: Any?) {
        val book = delegate.getOrCreateEpub(guid)
        if (book == null) {
            notifyOnLoadStartFailed(BookType.Text.Epub, userInfo)
            return
        }

        when (book.diskState) {
            Book.DiskState.UNDOWNLOADED, Book.DiskState.DOWNLOADED -> startEpubDownload(book, metadata, userInfo)
            Book.DiskState.PARTIALLY_DOWNLOADED -> {
                val loadingState = book.loadingState
                if (loadingState == null) {
                    startEpubDownload(book, metadata, userInfo)
                } else {
                    book.stopLoading()
                }
            }
        }
    }

    /**
     * Follows the same pattern as the epub. A partial audiobook with a loading state is stopped
     * with stopLoading(false) instead of restarted.
     */
    private fun startDownloadingAudiobook(metadata: Metadata, shouldPlayAfterLoading: Boolean, userInfo: Any?) {
        val audiobook = delegate.getOrCreateAudiobook(guid)
        if (audiobook == null) {
            notifyOnLoadStartFailed(BookType.Audio, userInfo)
            return
        }

        when (audiobook.diskState) {
            Audiobook.DiskState.CREATED, Audiobook.DiskState.UNDOWNLOADED -> startAudiobookDownload(metadata, audiobook, shouldPlayAfterLoading, userInfo)
            Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                val loadingState = audiobook.loadingState
                if (loadingState == null) {
                    startAudiobookDownload(metadata, audiobook, shouldPlayAfterLoading, userInfo)
                } else {
                    audiobook.stopLoading(false)
                }
            }
            // A downloaded audiobook starts no download. When playback was requested (streaming),
            // LoadCompleted is emitted at once so the caller can go on to play. Regular loads get
            // no event here.
            Audiobook.DiskState.DOWNLOADED ->
                if (shouldPlayAfterLoading) {
                    notifyOnLoadCompleted(BookType.Audio, userInfo)
                }
        }
    }

    /**
     * Requires Editions from the delegate. While an edition download is in `downloads`, repeat
     * calls only log and return.
     */
    private fun startDownloadingEdition(metadata: Metadata, userInfo: Any?) {
        val editions = delegate.editions()
        if (editions == null) {
            notifyOnLoadStartFailed(BookType.Text.Edition, userInfo)
            return
        }

        if (downloads[BookType.Text.Edition] != null) {
            Log.debug { "Already loading" }
            return
        }

        // The version update returns the version unchanged, so edition downloads keep the same
        // version object.
        val download = BookDownload(guid = guid,
                kind = kind,
                downloadRequirements = delegate.downloadRequirements(),
                metadata = metadata,
                edition = edition,
                editions = editions,
                listener = createDownloadListener(BookType.Text.Edition, userInfo, { version: Any -> version }))
        downloads[BookType.Text.Edition] = download
        download.startDownload()
    }

    /**
     * Unlike the edition path, this does not check whether the delegate is available before
     * building the download.
     */
    private fun startDownloadingEpub3(metadata: Metadata, userInfo: Any?) {
        if (downloads[BookType.Text.Epub3] != null) {
            Log.debug { "Already loading" }
            return
        }

        // On a version update, the stored epub3 for metadata.guid is deleted through the delegate,
        // and the same version is handed back.
        val download = BookDownload(guid = guid,
                kind = kind,
                downloadRequirements = delegate.downloadRequirements(),
                metadata = metadata,
                epub3Library = epub3Library,
                listener = createDownloadListener(BookType.Text.Epub3, userInfo, { version: Any ->
                    delegate.deleteEpub3(metadata.guid)
                    version
                }))
        downloads[BookType.Text.Epub3] = download
        download.startDownload()
    }

    /**
     * A repeat call while an epub download is in `downloads` only logs and returns.
     */
    private fun startEpubDownload(book: Book, metadata: Metadata, userInfo: Any?) {
        if (downloads[BookType.Text.Epub] != null) {
            Log.debug { "Already loading" }
            return
        }

        // On a version update, the old Book is deleted and a fresh one is created for the same
        // guid. If creation fails, error() throws IllegalStateException from inside the listener
        // callback.
        val download = BookDownload(guid = guid,
                kind = kind,
                downloadRequirements = delegate.downloadRequirements(),
                metadata = metadata,
                epub = book,
                listener = createDownloadListener(BookType.Text.Epub, userInfo, { version: Book ->
                    delegate.deleteEpub(version)
                    delegate.getOrCreateEpub(guid) ?: error("could not create epub")
                }))
        // Stored before startDownload. If a listener callback runs inside startDownload and clears
        // the entry, it then removes this download. Storing it afterwards would leave a finished
        // download in the map and block later starts.
        downloads[BookType.Text.Epub] = download
        download.startDownload()
    }

    private fun startAudiobookDownload(metadata: Metadata, audiobook: Audiobook, shouldPlayAfterLoading: Boolean, userInfo: Any?) {
        // A second concurrent download is ignored, as for the other types, so the running one
        // keeps its map entry.
        if (downloads[BookType.Audio] != null) {
            Log.debug { "Already loading" }
            return
        }

        // On a version update, the old audiobook is deleted and recreated under version.guid. If
        // that fails, error() throws IllegalStateException.
        val download = BookDownload(guid = guid,
                kind = kind,
                downloadRequirements = delegate.downloadRequirements(),
                metadata = metadata,
                audiobook = audiobook,
                // Played right after loading (streaming): the audiobook counts as loaded once it can
                // be presented. A regular load (the download button) downloads every track.
                downloadFullAudiobook = !shouldPlayAfterLoading,
                listener = createDownloadListener(BookType.Audio, userInfo, { version: Audiobook ->
                    delegate.deleteAudiobook(version)
                    delegate.getOrCreateAudiobook(version.guid) ?: error("could not create audiobook")
                }, onDownloadDidStartExtra = { version: Audiobook ->
                    if (version.presentationState == Audiobook.PresentationState.PRESENTABLE) {
                        notifyOnChangedPresentationState(BookType.Audio, userInfo)
                    }
                }))
        downloads[BookType.Audio] = download
        download.startDownload()
    }

    /**
     * The casts from Any to T are unchecked. They rely on the BookDownload handing back versions
     * of the T chosen by the caller. Every callback except onDownloadWillStart resets the type's
     * flag before anything else. The three callbacks that end a download remove it before
     * emitting, so a collector reacting to the event can start again at once.
     */
    private fun <T : Any> createDownloadListener(bookType: BookType, userInfo: Any?, versionUpdate: (version: T) -> T, onDownloadDidStartExtra: ((version: T) -> Unit)? = null): BookDownload.Listener {
        return object : BookDownload.Listener {
            override fun onDownloadWillStart() {
                isGettingDownloadInfo[bookType] = true
                notifyOnLoadWillStart(bookType, userInfo)
            }

            override fun onDownloadDidStart(version: Any) {
                isGettingDownloadInfo[bookType] = false
                notifyOnLoadDidStart(bookType, userInfo)
                // Runs after LoadDidStart has been emitted.
                onDownloadDidStartExtra?.invoke(version as T)
            }

            override fun onDownloadFailed(reason: FailureReason) {
                isGettingDownloadInfo[bookType] = false
                clearDownload(bookType)
                notifyOnLoadFailed(bookType, userInfo, reason)
            }

            override fun onDownloadCompleted() {
                isGettingDownloadInfo[bookType] = false
                clearDownload(bookType)
                notifyOnLoadCompleted(bookType, userInfo)
            }

            override fun onDownloadStopped() {
                isGettingDownloadInfo[bookType] = false
                clearDownload(bookType)
                notifyOnLoadStopped(bookType, userInfo)
            }

            override fun onChangedPresentationState() {
                isGettingDownloadInfo[bookType] = false
                notifyOnChangedPresentationState(bookType, userInfo)
            }

            override fun onVersionUpdated(version: Any): Any? {
                isGettingDownloadInfo[bookType] = false
                // The value returned here is the replacement version handed back to the
                // BookDownload.
                return versionUpdate.invoke(version as T)
            }

            override fun onDownloadProgress() {
                isGettingDownloadInfo[bookType] = false
                notifyOnDownloadProgress(bookType, userInfo)
            }

        }
    }

    /**
     * Only audio downloads are disposed. The other types are just removed. A type with no download
     * is left unchanged.
     */
    private fun clearDownload(type: BookType) {
        if (type == BookType.Audio) {
            downloads[BookType.Audio]?.dispose()
        }
        downloads.remove(type)
    }


    private fun notifyOnChangedPresentationState(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.ChangedPresentationState(this, bookType, userInfo))
    }

    private fun notifyOnDownloadProgress(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.DownloadProgress(this, bookType, userInfo))
    }

    private fun notifyOnLoadCompleted(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.LoadCompleted(this, bookType, userInfo))
    }

    private fun notifyOnLoadDidStart(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.LoadDidStart(this, bookType, userInfo))
    }

    private fun notifyOnLoadFailed(bookType: BookType, userInfo: Any?, reason: FailureReason) {
        emit(LoadingEvent.LoadFailed(this, bookType, userInfo, reason))
    }

    private fun notifyOnLoadStartFailed(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.LoadStartFailed(this, bookType, userInfo))
    }

    private fun notifyOnLoadStopped(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.LoadStopped(this, bookType, userInfo))
    }

    private fun notifyOnLoadWillStart(bookType: BookType, userInfo: Any?) {
        emit(LoadingEvent.LoadWillStart(this, bookType, userInfo))
    }

    private fun emit(event: LoadingEvent) {
        // Events are sent from a coroutine launched in Scopes.main, not inline. By the time a
        // collector reads state(), it may already reflect later changes.
        launchWithOuterScope(Scopes.main) {
            loadingEventPublisher.emit(event)
        }
    }

    public companion object {
        /**
         * A null state counts like NOT_CREATED. For example, isOnDisk(State.DOWNLOADING) is true,
         * while isOnDisk(State.UNDOWNLOADED) and isOnDisk(null) are false.
         */
        public fun isOnDisk(state: State?): Boolean = when (state) {
            State.NOT_CREATED, null -> false
            State.PARTIALLY_DOWNLOADED -> true
            State.UNDOWNLOADED -> false
            State.DOWNLOADING -> true
            State.DOWNLOADED -> true
        }
    }
}
