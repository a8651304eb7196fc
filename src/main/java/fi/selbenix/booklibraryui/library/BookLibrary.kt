/*
 * BookLibrary sits in front of three content libraries (epub, audiobook and epub3) and an optional
 * editions library, and keeps one BookLibraryEntry per guid. Entries come from BookLibraryLoader
 * when load() succeeds, or from getOrCreateLibraryEntry. Each entry reaches back into this class
 * only through entryDelegate to create, look up or delete its content. Every change to content
 * ends in updateLocalContentAndNotify, which emits this instance on onLibraryUpdated. Position
 * queries ask all three libraries at once and join the answers, and libraryLoaded completes only
 * after the first successful load has filled the entry map.
 */
package fi.selbenix.booklibraryui.library

import android.annotation.SuppressLint
import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackMetadata
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.PlayerAnalyticsEventListener
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionController
import fi.selbenix.booklibraryui.audiobooks.createAudiobookLibrary
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.Library
import fi.selbenix.booklibraryui.books.LibraryProvider
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.controllers.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.epub3.Epub3EventListener
import fi.selbenix.booklibraryui.epub3.Epub3Library
import fi.selbenix.booklibraryui.epub3.Epub3Locator
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.Editions
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Silences the lint warning about ignored return values, because several subscriptions here (load,
 * positions, Singles.all) discard the value that subscribeBy returns.
 */
@SuppressLint("CheckResult")
class BookLibrary(
    context: Context,
    adManager: AdManager,
    editionsContext: EditionsBooksContext?,
    urlProvider: BookLibraryUrlProvider,
    tokenProvider: TokenProvider,
    urlDownload: UrlDownloadFactory,
    urlDownloadQueue: IUrlDownloadQueue,
    coverInfoProvider: CoverInfoProvider,
    private val localItemStore: LocalItemStore,
    json: Json,
) {
    /**
     * Owns the books that the epub, getOrCreateEpub, deleteEpub and downloadedEpubs members read
     * or change.
     */
    private val epubLibrary: Library =
        LibraryProvider.initializeLibrary(context, adManager)

    internal val audiobookLibrary: AudiobookLibrary =
        createAudiobookLibrary(
            context = context,
            adManager = adManager,
            tokenProvider = tokenProvider,
            externalUrlProvider = urlProvider,
            playbackOperationsFactory = urlDownload,
            json = json
        )

    /**
     * The same instance is also published through Provider.epub3Library at construction, so code
     * holding that provider works on the library this class deletes from.
     */
    private val epub3Library: Epub3Library =
        Epub3Library(
            context,
            UrlAsyncFactory(urlDownloadQueue),
            adManager,
            json
        ).also {
            Provider.epub3Library.set(it)
        }

    /**
     * Null when no editionsContext is given; then deleteEdition, closeBooks and
     * refreshEditionsFeed do nothing for editions.
     */
    private val editionsLibrary: Editions? =
        editionsContext?.editions

    private val editionsInitToken: EditionsInitToken? =
        editionsContext?.initToken

    private val disposeBag: CompositeDisposable = CompositeDisposable()

    /**
     * Built once and shared with every entry through entryDelegate.downloadRequirements().
     */
    private val downloadRequirements =
        BookDownload.DownloadRequirements(urlProvider, urlDownloadQueue, tokenProvider, coverInfoProvider)

    /**
     * One extra buffer slot with DROP_OLDEST means tryEmit never fails or suspends; a slow
     * collector just sees the newest pending signal, and since the payload is always this,
     * dropping an older one loses nothing.
     */
    private val _onLibraryUpdated = MutableSharedFlow<BookLibrary>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val onLibraryUpdated = _onLibraryUpdated.asSharedFlow()

    /**
     * load() replaces this map as a whole with the loader's entries; getOrCreateLibraryEntry adds
     * to it one guid at a time.
     */
    private var libraryEntries: MutableMap<Guid, BookLibraryEntry> = mutableMapOf<Guid, BookLibraryEntry>()

    /**
     * Entries hold only this delegate, not the library, and every content change they make goes
     * through it, so each one triggers the same notification as a direct call.
     */
    private val entryDelegate = object : BookLibraryEntry.Delegate {
        override fun downloadRequirements(): BookDownload.DownloadRequirements = this@BookLibrary.downloadRequirements

        override fun editions(): Editions? = this@BookLibrary.editionsLibrary

        override fun epub3Library(): Epub3Library = this@BookLibrary.epub3Library

        override fun getOrCreateEpub(guid: Guid) = this@BookLibrary.getOrCreateEpub(guid)

        override fun epub(guid: Guid) = this@BookLibrary.epub(guid)

        override fun deleteEpub(guid: Guid) {
            this@BookLibrary.deleteEpub(guid)
        }

        override fun deleteEpub(book: Book) {
            this@BookLibrary.deleteEpub(book)
        }

        override fun getOrCreateAudiobook(guid: Guid) = this@BookLibrary.getOrCreateAudiobook(guid)

        override fun audiobook(guid: Guid) = this@BookLibrary.audiobook(guid)

        override fun deleteAudiobook(guid: Guid) {
            this@BookLibrary.deleteAudiobook(guid)
        }

        override fun deleteAudiobook(audiobook: Audiobook) {
            this@BookLibrary.deleteAudiobook(audiobook)
        }

        // Passes notify = true and an empty callback, so the only effect after deletion is the
        // library-updated emission.
        override fun deleteEdition(edition: BooksEdition) {
            this@BookLibrary.deleteEdition(edition, true) { }
        }

        // The Single returned by delete is ignored here, and notify = true means one emission once
        // any edition deletion has finished.
        override fun delete(guid: Guid) {
            this@BookLibrary.delete(guid, true)
        }

        override fun deleteEpub3(guid: Guid) {
            this@BookLibrary.deleteEpub3(guid)
        }

        override fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer? = this@BookLibrary.existingAudiobookPlayer(audiobook)

        // Unlike existingAudiobookPlayer, this always asks audiobookLibrary for a player, passing
        // the start info and metadata converted with PlaybackMetadata.from.
        override fun createAudioPlayer(audiobook: Audiobook, metadata: Metadata, startInfo: PlaybackStartInfo?): AudiobookPlayer? =
            audiobookLibrary.audiobookPlayer(audiobook, startInfo, PlaybackMetadata.from(metadata))
    }

    /**
     * The loader gets the same entryDelegate, so loaded entries and entries made later by
     * getOrCreateLibraryEntry behave the same.
     */
    private val bookLibraryLoader = BookLibraryLoader(epubLibrary, audiobookLibrary, editionsContext, epub3Library, localItemStore, entryDelegate)

    /**
     * Completed from load() once the entries are in place; it is exposed read-only as
     * libraryLoaded.
     */
    private val libraryLoadedSubject: SingleSubject<Unit> = SingleSubject.create()

    /**
     * Order matters: the map is filled, then listeners are notified, then libraryLoaded completes.
     * Anyone waiting on libraryLoaded can therefore already find every loaded entry with
     * libraryEntry.
     */
    fun load() {
        bookLibraryLoader.load().subscribeBy(
            onSuccess = { entries ->
                Log.debug { "Library entries: ${entries.size}" }
                libraryEntries = entries.associateBy { it.guid }.toMutableMap()
                updateLocalContentAndNotify()
                libraryLoadedSubject.onSuccess(Unit)
            }
        )
    }

    /**
     * The audiobook library takes a non-null map, so a null attribute set reaches it as an empty
     * map; the other two receive the null as is.
     */
    internal fun setAnalyticsExtraAttributes(attributes: Map<String, Any>?) {
        epubLibrary.setAnalyticsExtraAttributes(attributes)
        audiobookLibrary.setAnalyticsExtraAttributes(attributes ?: emptyMap())
        epub3Library.setAnalyticsExtraAttributes(attributes)
    }

    internal fun setSyncedReadingPositionProvider(syncedReadingPositionProvider: SyncedReadingPositionProvider) {
        epubLibrary.setSyncedReadingPositionProvider(syncedReadingPositionProvider)
        epub3Library.syncedReadingPositionProvider = syncedReadingPositionProvider
    }

    internal fun setSyncedAudioPositionController(syncedAudioPositionController: SyncedAudioPositionController) {
        audiobookLibrary.syncedAudioPositionController = syncedAudioPositionController
    }

    /**
     * Closes any open epub, audiobook and editions reader; deleteAllBooks calls this before
     * removing content.
     */
    internal fun closeBooks() {
        epubLibrary.closeBookIfOpen()
        audiobookLibrary.closeAudiobookIfOpen()
        editionsLibrary?.closeEditionReader()
    }

    /**
     * Removes the guid's content from every library regardless of kind, then the entry's edition
     * if it has one. The returned subject succeeds only after that edition deletion calls back, or
     * at once when there is no edition.
     */
    private fun delete(guid: Guid, notify: Boolean = true): Single<Unit> {
        epub(guid)?.also { epubLibrary.deleteBook(it) }
        audiobook(guid)?.also { audiobookLibrary.deleteAudiobook(it) }
        epub3Library.delete(guid)

        val libraryEntry = libraryEntries[guid]
        val subject = SingleSubject.create<Unit>()
        val edition = libraryEntry?.edition

        if (edition != null) {
            deleteEdition(edition, false) { notifyIfNeededAndUpdateSingle(notify, this, subject) }
        } else {

            notifyIfNeededAndUpdateSingle(notify, this, subject)
        }

        return subject
    }

    /**
     * Notifies first, so listeners have already seen the update by the time the subject's
     * subscribers run.
     */
    private fun notifyIfNeededAndUpdateSingle(
        notify: Boolean,
        library: BookLibrary,
        subject: SingleSubject<Unit>
    ) {
        if (notify) {
            library.updateLocalContentAndNotify()
        }

        subject.onSuccess(Unit)
    }

    /**
     * Each per-guid delete runs with notify = false, so deleting three guids gives one emission
     * after all three Singles succeed instead of three. An empty collection starts nothing and
     * emits nothing.
     */
    internal fun delete(guids: Collection<Guid>, notify: Boolean = true) {
        val deletions = guids.map { delete(it, false) }
        if (deletions.isNotEmpty()) {
            // Notify once after every single deletion has finished
            Singles.all(deletions) {
                if (notify) {
                    updateLocalContentAndNotify()
                }
            }
        }
    }

    /**
     * The key set is mapped into a list at once inside delete, before any callback fires.
     */
    internal fun deleteAllBooks() {
        closeBooks()
        delete(libraryEntries.keys)
    }

    /**
     * Both the notification and onContentUpdated run only inside downloadedEditionsManager's
     * completion callback; without an editions library or manager neither runs.
     */
    private fun deleteEdition(edition: BooksEdition, notify: Boolean, onContentUpdated: () -> Unit) {
        editionsLibrary?.downloadedEditionsManager?.deleteEdition(edition.uuid) {
            Log.debug { "Edition removed for book: $edition" }
            if (notify) {
                updateLocalContentAndNotify()
            }
            onContentUpdated()
        }
    }

    /**
     * Notifies only when a new book is created; an existing book is returned without an emission,
     * and null comes back if createBook gives none.
     */
    private fun getOrCreateEpub(guid: Guid): Book? =
        epub(guid) ?: epubLibrary.createBook(guid)?.also {
            updateLocalContentAndNotify()
        }

    private fun deleteEpub(guid: Guid) {
        epub(guid)?.also { deleteEpub(it) }
    }

    private fun deleteEpub(book: Book) {
        epubLibrary.deleteBook(book)
        updateLocalContentAndNotify()
    }

    private fun deleteAudiobook(guid: Guid) {
        audiobook(guid)?.also { deleteAudiobook(it) }
    }

    private fun deleteAudiobook(audiobook: Audiobook) {
        audiobookLibrary.deleteAudiobook(audiobook)
        updateLocalContentAndNotify()
    }

    private fun deleteEpub3(guid: Guid) {
        epub3Library.delete(guid)
        updateLocalContentAndNotify()
    }

    /**
     * Looks up only; never creates.
     */
    private fun epub(guid: Guid): Book? = epubLibrary.getBook(guid)

    private fun audiobook(guid: Guid): Audiobook? = audiobookLibrary.audiobook(guid)

    /**
     * Checks first so that asking for an existing player never builds a new one.
     */
    private fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer? =
        if (audiobookLibrary.hasAudiobookPlayer(audiobook)) audiobookLibrary.audiobookPlayer(audiobook) else null

    private fun createAudiobook(guid: Guid): Audiobook? =
        audiobookLibrary.createAudiobook(guid)?.also { updateLocalContentAndNotify() }

    /**
     * An existing but invalid audiobook is deleted and created again, giving two emissions; a
     * valid one is returned with none.
     */
    private fun getOrCreateAudiobook(guid: Guid): Audiobook? {
        val audiobook = audiobook(guid) ?: return createAudiobook(guid)
        if (audiobook.isValid) {
            return audiobook
        }
        deleteAudiobook(audiobook)
        return createAudiobook(guid)
    }

    internal val audiobookPlayer: AudiobookPlayer?
        get() = audiobookLibrary.audiobookPlayer

    /**
     * Recomputed on each read from the libraries' current disk states, not from libraryEntries.
     */
    internal val downloadedEpubs: Collection<Guid>
        get() = epubLibrary.books.filter { it.diskState == Book.DiskState.DOWNLOADED }.map { it.guid }

    internal val downloadedAudiobooks: Collection<Guid>
        get() = audiobookLibrary.audiobooks.values.filter { it.diskState == Audiobook.DiskState.DOWNLOADED }.map { it.guid }

    /**
     * The epub and audiobook callbacks each complete a subject, while epub3 is read in a coroutine
     * on the main scope. zipToTuple waits for all three, so completion runs once and only after
     * every source has answered. Optional carries a missing position through the Singles as a
     * wrapped null.
     */
    internal fun positions(guid: Guid, completion: (PositionMarker?, Position?, Epub3Locator?) -> Unit) {
        val epubPositionSingle = SingleSubject.create<Optional<PositionMarker?>>()
        val audiobookPositionSingle = SingleSubject.create<Optional<Position?>>()
        val epub3PositionSingle = Scopes.main.coroutineSingle {
            Optional(epub3Library.locatorStore.position(guid))
        }

        epubLibrary.readingPositionForBook(guid) { epubPositionSingle.onSuccess(Optional(it)) }
        audiobookLibrary.playingPositionForAudiobook(guid) { audiobookPositionSingle.onSuccess(Optional(it))}
        Singles.zipToTuple(
            epubPositionSingle, audiobookPositionSingle, epub3PositionSingle
        ).subscribeBy(
            onSuccess = { completion(it.first.value, it.second.value, it.third.value) }
        )
    }

    /**
     * Same join as the single-guid version, but each source answers with a map for all guids at
     * once.
     */
    internal fun positions(guids: List<Guid>, completion: (booksPositions: Map<Guid, PositionMarker>,
                  audiobooksPositions: Map<Guid, Position>,
                  epub3Positions: Map<Guid, Epub3Locator>) -> Unit) {
        val epubPositionSingle = SingleSubject.create<Map<Guid, PositionMarker?>>()
        val audiobookPositionSingle = SingleSubject.create<Map<Guid, Position?>>()
        val epub3PositionSingle = Scopes.main.coroutineSingle {
            epub3Library.locatorStore.positions(guids)
        }

        epubLibrary.readingPositionsForBook(guids) { epubPositionSingle.onSuccess(it) }
        audiobookLibrary.playingPositionsForAudiobook(guids) { audiobookPositionSingle.onSuccess(it) }
        Singles.zipToTuple(
            epubPositionSingle, audiobookPositionSingle, epub3PositionSingle
        ).subscribeBy(
            // A guid without a stored position is left out of its map.
            onSuccess = { completion(it.first.withoutNulls(), it.second.withoutNulls(), it.third.withoutNulls()) }
        )
    }

    /**
     * Bridges the callback into a suspend call; a null position means none is stored for the guid.
     */
    suspend fun audioPosition(guid: Guid): Position? =
        suspendCoroutine {
            audiobookLibrary.playingPositionForAudiobook(guid) { position -> it.resume(position) }
        }

    /**
     * Guids with no stored position are left out of the map.
     */
    suspend fun audioPositions(guids: List<Guid>): Map<Guid, Position> =
        suspendCoroutine {
            audiobookLibrary.playingPositionsForAudiobook(guids) { positions -> it.resume(positions.withoutNulls()) }
        }

    internal fun addBooksAnalyticsListener(analyticsListener: ReaderUiEventListener) =
        epubLibrary.addReadingUiEventListener(analyticsListener)

    internal fun removeBooksAnalyticsListener(analyticsListener: ReaderUiEventListener) =
        epubLibrary.removeReadingUiEventListener(analyticsListener)

    internal fun addAudiobookPlayerEventListener(audiobookPlayerEventListener: PlayerEventListener) =
        audiobookLibrary.addPlayerEventListener(audiobookPlayerEventListener)

    internal fun removeAudiobookPlayerEventListener(audiobookPlayerEventListener: PlayerEventListener) =
        audiobookLibrary.removePlayerEventListener(audiobookPlayerEventListener)

    internal fun addAudiobookPlayerAnalyticsEventListener(audiobookPlayerAnalyticsEventListener: PlayerAnalyticsEventListener) =
        audiobookLibrary.addPlayerAnalyticsEventListener(audiobookPlayerAnalyticsEventListener)

    internal fun removeAudiobookPlayerAnalyticsEventListener(audiobookPlayerAnalyticsEventListener: PlayerAnalyticsEventListener) =
        audiobookLibrary.removePlayerAnalyticsEventListener(audiobookPlayerAnalyticsEventListener)

    internal fun addEpub3AnalyticsListener(analyticsListener: Epub3EventListener) =
        epub3Library.addAnalyticsEventListener(analyticsListener)

    internal fun removeEpub3AnalyticsListener(analyticsListener: Epub3EventListener) =
        epub3Library.removeAnalyticsEventListener(analyticsListener)

    /**
     * Lets callers outside this class trigger the same emission that content changes produce.
     */
    internal fun notifyListenersOnLibraryUpdated() {
        updateLocalContentAndNotify()
    }

    /**
     * With no collector the emission is simply dropped, because the flow keeps no replay.
     */
    private fun updateLocalContentAndNotify() {
        _onLibraryUpdated.tryEmit(this)
    }

    /**
     * Playlists and combined metadata are rejected outright. An existing entry is returned
     * unchanged; otherwise the new LocalItem is saved to localItemStore before the entry is put in
     * the map. No library-updated emission is made here.
     */
    internal fun getOrCreateLibraryEntry(content: Metadata): BookLibraryEntry {
        if (content is PlaylistResponse) {
            throw IllegalStateException("Playlists are not supported by this class")
        }

        if (content is CombinedBookMetadata) {
            throw IllegalStateException("Combined book metadata is not supported by this class")
        }

        var bookLibraryEntry = libraryEntry(content.guid)
        if (bookLibraryEntry != null) {
            return bookLibraryEntry
        }

        // editionsId is set only for BookMetadata and secondaryGuid only for PodcastEpisode; for
        // any other Metadata both are null.
        val localItem = LocalItem(
            content.guid,
            (content as? BookMetadata)?.editionsUuid,
            (content as? PodcastEpisode)?.seriesGuid,
            content.kind
        )

        localItemStore.save(localItem)
        bookLibraryEntry = BookLibraryEntry(entryDelegate, localItem.guid, localItem.editionsId, localItem.secondaryGuid, localItem.kind)
        libraryEntries[localItem.guid] = bookLibraryEntry
        return bookLibraryEntry
    }

    internal fun libraryEntry(guid: Guid): BookLibraryEntry? = libraryEntries[guid]

    /**
     * Typed as Single so callers can subscribe but not complete the subject.
     */
    internal val libraryLoaded: Single<Unit> = libraryLoadedSubject

    /**
     * Each call adds another subscription to disposeBag, and the feed is updated on every
     * COMPLETED emission, so repeated calls can update the feed more than once per completion.
     * Without an editions context nothing happens.
     */
    internal fun refreshEditionsFeed() {
        editionsInitToken?.let { token ->
            token.initCompleted.subscribeBy(
                onNext = { initCompletion ->
                    if (EditionsInitToken.InitCompletion.COMPLETED == initCompletion) {
                        editionsLibrary?.updateFeed { Log.debug { "Editions feed updated" } }
                    }
                }
            ).disposeIn(disposeBag)
        }
    }
}

/**
 * Drops entries whose value is null and narrows the value type; for example {a → p, b → null}
 * becomes {a → p}.
 */
private fun <K, V : Any> Map<K, V?>.withoutNulls(): Map<K, V> =
    entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
