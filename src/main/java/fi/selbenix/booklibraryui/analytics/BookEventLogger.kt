/*
 * Turns reader and audiobook player callbacks from BookLibrary into analytics events and sends
 * them to LibraryEventLogger. The init block registers three listeners. Reading-start and playing
 * callbacks look up local metadata and cache it in activeEpub or activeAudiobook, and later
 * callbacks reuse that cached pair. Book events are built by baseEvent from title, author and
 * categories, plus publisher, work id and ISBNs for SharedBookMetadata. The epub and audiobook
 * paths then ask bookLibrary.positions for stored progress before sending, and audiobook events
 * are dropped when they repeat the last guid and state of their type.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerStateContext
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.epub3.Epub3EventListener
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.rx.subscribeBy

/**
 * Construction has side effects: the init block attaches this instance's listeners to bookLibrary,
 * so every instance receives and logs reader and player events.
 */
class BookEventLogger(
    private val bookLibrary: BookLibrary,
    private val eventLogger: LibraryEventLogger,
    private val bookMetadataProvider: BookMetadataProvider,
    private val bookLibraryCategories: BookLibraryCategories
) {
    /**
     * Second half of the deduplication key stored in latestTrackPlayingState and
     * latestBookPlayingState.
     */
    enum class PlayingState {
        PLAYING,
        STOPPED
    }

    /**
     * Chooses which of the two latest-state fields logAudiobookEvent checks and updates.
     */
    enum class PlayingStateType {
        BOOK,
        TRACK
    }

    /**
     * Set only inside the metadata subscription for a Playing state. It is cleared when a Playing
     * state arrives for a different player guid.
     */
    private var activeAudiobook: Pair<Guid, Metadata>? = null
    /**
     * Set when a reading session's metadata lookup emits and cleared on dismissal. Page and
     * progress callbacks log nothing while it is null.
     */
    private var activeEpub: Pair<Guid, BookMetadata>? = null
    /**
     * Last track guid and state that passed deduplication. It is updated before the event is sent.
     */
    private var latestTrackPlayingState: Pair<Guid, PlayingState>? = null
    private var latestBookPlayingState: Pair<Guid, PlayingState>? = null

    private val booksAnalyticsListener = object : ReaderUiEventListener {
        override fun onPresented(
            activity: Activity,
            book: Book,
            locator: String,
            orientation: ReaderUiEventListener.Orientation,
        ) {
            onDidStartReadingEpub(book.guid, BookType.Text.Epub)
        }

        override fun onDismissed(activity: Activity, book: Book) {
            onDidStopReadingEpub(BookType.Text.Epub)
        }

        override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) {}

        // Page changes before the start lookup has emitted are dropped because activeEpub is still
        // null.
        override fun onNavigatedToPage(activity: Activity, book: Book, currentPage: Int, totalPages: Int) {
            val (_, metadata) = activeEpub ?: return
            logEpubEvent("Did change book page", metadata, BookType.Text.Epub, currentPage, totalPages, null)
        }

        override fun onTocClosed(activity: Activity, book: Book) {}
        override fun onTocOpened(activity: Activity, book: Book) {}
        override fun onThemeChanged(activity: Activity, book: Book, theme: String) {}
        override fun onLayoutChanged(activity: Activity, book: Book, orientation: ReaderUiEventListener.Orientation, width: Int, height: Int) {}
    }

    private val audiobooksAnalyticsListener = object : PlayerEventListener {
        override fun onPlaybackStateChanged(player: AudiobookPlayer, state: PlayerEventListener.State) {
            // Every non-playing state counts as the end of a track. Deduplication means Paused
            // followed by Stopped for the same book logs only one end event.
            when (state) {
                is PlayerEventListener.State.Buffering,
                is PlayerEventListener.State.Paused,
                is PlayerEventListener.State.Stopped,
                is PlayerEventListener.State.None,
                is PlayerEventListener.State.Unknown -> {
                    val (_, metadata) = activeAudiobook ?: return
                    logAudiobookEvent("Did end listening to track", metadata, PlayingState.STOPPED, PlayingStateType.TRACK)
                    // The book-end event is added only when the state's context reports that the
                    // book will complete or has completed.
                    if (state.info.context == AudiobookPlayerStateContext.BOOK_WILL_COMPLETE ||
                        state.info.context == AudiobookPlayerStateContext.BOOK_DID_COMPLETE
                    ) {
                        logAudiobookEvent("Did end listening to book", metadata, PlayingState.STOPPED, PlayingStateType.BOOK)
                    }
                }

                is PlayerEventListener.State.Playing -> {
                    // When the same book resumes, the cached metadata is reused. A different guid
                    // clears the cache so the lookup below runs for the new book.
                    activeAudiobook?.let { (guid, metadata) ->
                        if (guid == player.guid) {
                            logAudiobookEvent("Did start listening to track", metadata, PlayingState.PLAYING, PlayingStateType.TRACK)
                            logAudiobookEvent("Did start listening to book", metadata, PlayingState.PLAYING, PlayingStateType.BOOK)
                        } else {
                            activeAudiobook = null
                        }
                    }
                    if (activeAudiobook == null) {
                        bookMetadataProvider.localMetadata(player.guid).subscribeBy {
                            // Combined metadata contributes its audiobook part. Any other item
                            // type leaves activeAudiobook unset and logs nothing.
                            val metadata = when (val item = it.value) {
                                is CombinedBookMetadata -> item.audiobookMetadata
                                is BookMetadata -> item
                                is PodcastEpisode -> item
                                else -> return@subscribeBy
                            }
                            activeAudiobook = Pair(player.guid, metadata)
                            logAudiobookEvent("Did start listening to track", metadata, PlayingState.PLAYING, PlayingStateType.TRACK)
                            logAudiobookEvent("Did start listening to book", metadata, PlayingState.PLAYING, PlayingStateType.BOOK)
                        }
                    }
                }
            }
        }
    }

    /**
     * Epub3 reader callbacks share activeEpub and the start and stop helpers with the epub reader
     * listener.
     */
    private val epub3AnalyticsEventListener = object : Epub3EventListener {
        override fun onPresented(guid: Guid) {
            onDidStartReadingEpub(guid, BookType.Text.Epub3)
        }

        override fun onDidProgress(guid: Guid, progress: Double, isFinal: Boolean) {
            val (_, metadata) = activeEpub ?: return
            // The progress fraction from the callback goes to logEpubEvent, which reports it as a
            // percentage.
            logEpubEvent("Did progress in book", metadata, BookType.Text.Epub3, null, null, progress)
        }

        override fun onDidComplete(guid: Guid) {}

        override fun onDismissed(guid: Guid) {
            onDidStopReadingEpub(BookType.Text.Epub3)
        }
    }

    init {
        bookLibrary.addBooksAnalyticsListener(booksAnalyticsListener)
        bookLibrary.addAudiobookPlayerEventListener(audiobooksAnalyticsListener)
        bookLibrary.addEpub3AnalyticsListener(epub3AnalyticsEventListener)
    }

    /**
     * No book type is given, so baseEvent takes its null branch and adds both text and audio
     * ISBNs.
     */
    fun logEvent(
        eventName: String,
        bookMetadata: Metadata,
    ) {
        eventLogger.onEvent(baseEvent(eventName,bookMetadata))
    }

    /**
     * Shared by all book events. Title, author and categories are added for any Metadata, and the
     * remaining attributes only for SharedBookMetadata.
     */
    private fun baseEvent(eventName: String, metadata: Metadata, bookType: BookType? = null): Event {
        val event = Event.create(eventName)
        event.setAttribute("BookTitle", metadata.title)
        event.setAttribute("BookAuthor", metadata.authorOrArtist)
        // Library categories are sorted; without them the book's own category is used
        val catList = bookLibraryCategories.categoriesForBook(guids(metadata))
        // For example, categories ["Fantasy", "Crime"] become "Crime, Fantasy". With no library
        // categories, a non-shared metadata gets an empty string and a shared one without
        // extraMetadata gets null.
        val categories = catList?.sortedBy {it}?.joinToString(", ")
            ?: if (metadata is SharedBookMetadata) metadata.extraMetadata?.category else ""

        event.setAttribute("BookCategories", categories)

        if (metadata is SharedBookMetadata) {
            event.setAttribute("BookPublisher", metadata.publisherName)
            workId(metadata)?.let {
                event.setAttribute("BookWorkId", it)
            }

            // Epub, Epub3 and Edition are matched before the general Text branch. Other text types
            // get the text ISBN but no BookMediaType.
            when(bookType){
                is BookType.Text.Epub -> {
                    event.setAttribute("BookMediaType", "epub")
                    setEpubIsbn(metadata, event)
                }
                is BookType.Text.Epub3 -> {
                    event.setAttribute("BookMediaType", "epub3")
                    setEpubIsbn(metadata, event)
                }

                is BookType.Text.Edition -> {
                    event.setAttribute("BookMediaType", "edition")
                    setEpubIsbn(metadata, event)
                }

                is BookType.Text -> {
                    setEpubIsbn(metadata, event)
                }

                is BookType.Audio -> {
                    event.setAttribute("BookMediaType", "audio")
                    setAudioIsbn(metadata, event)
                }
                // With an unknown type, both ISBNs are attached when present.
                null -> {
                    setEpubIsbn(metadata, event)
                    setAudioIsbn(metadata, event)
                }

            }
        }

        return event
    }

    /**
     * Uses the first audio identifier whose type is ISBN-13. Nothing is set when none matches.
     */
    private fun setAudioIsbn(metadata: SharedBookMetadata, event: Event) {
        metadata.audioExternalIds
            ?.find { it.identifierType == "ISBN-13" }
            ?.identifier
            ?.let { event.setAttribute("BookAudioISBN", it) }
    }

    /**
     * Uses the first text identifier whose type is ISBN-13. Nothing is set when none matches.
     */
    private fun setEpubIsbn(metadata: SharedBookMetadata, event: Event) {
        metadata.textExternalIds
            ?.find { it.identifierType == "ISBN-13" }
            ?.identifier
            ?.let { event.setAttribute("BookEpubISBN", it) }
    }

    private fun epubWorkId(metadata: SharedBookMetadata) =
        metadata.textExternalIds
            ?.find { it.identifierType == "custom:Kirjavälityksen teostunniste" }
            ?.identifier

    private fun audiobookWorkId(metadata: SharedBookMetadata) =
        metadata.audioExternalIds
            ?.find { it.identifierType == "custom:Kirjavälityksen teostunniste" }
            ?.identifier

    /**
     * The text edition's work identifier wins, and the audio one is used only when the text one is
     * absent.
     */
    private fun workId(metadata: SharedBookMetadata) =
        epubWorkId(metadata) ?: audiobookWorkId(metadata)


    /**
     * Converts a fraction to a whole percentage, for example 0.4567 * 100 = 45.67, which rounds to
     * 46.
     */
    private fun formatProgress(value: Double): Int = kotlin.math.round(value * 100).toInt()


    /**
     * Checks the dedup state for the given type synchronously, then builds and sends the event
     * from the stored position.
     */
    private fun logAudiobookEvent(
        eventName: String,
        metadata: Metadata,
        playingState: PlayingState,
        playingStateType: PlayingStateType
    ) {
        // Skip events identical to the previous one of the same type.
        if (playingStateType == PlayingStateType.TRACK) {
            latestTrackPlayingState?.let {
                // Only an exact repeat of guid and state is skipped. Alternating PLAYING and
                // STOPPED for one book always logs.
                if (it.first == metadata.guid && it.second == playingState) {
                    Log.debug { "Ignoring track event identical to the previous one: $latestTrackPlayingState" }
                    return
                }
            }
            latestTrackPlayingState = Pair(metadata.guid, playingState)
        }

        if (playingStateType == PlayingStateType.BOOK) {
            latestBookPlayingState?.let {
                if (it.first == metadata.guid && it.second == playingState) {
                    Log.debug { "Ignoring book event identical to the previous one: $latestBookPlayingState" }
                    return
                }
            }
            latestBookPlayingState = Pair(metadata.guid, playingState)
        }

        // The event is built and sent inside the positions callback, so it goes out only if that
        // callback is invoked. The third argument's progress becomes BookProgress when present.
        bookLibrary.positions(metadata.guid) { _, position, _ ->
            baseEvent(eventName, metadata).also { event ->
                position?.let { event.setAttribute("BookProgress", formatProgress(it.progress)) }
                eventLogger.onEvent(event)
            }
        }
    }

    /**
     * Shared by start, end, page and progress events for both reader kinds. How progress is
     * attached depends on bookType.
     */
    private fun logEpubEvent(
        eventName: String,
        metadata: BookMetadata,
        bookType: BookType,
        currentPage: Int? = null,
        totalPages: Int? = null,
        progress: Double? = null
    ) {
        bookLibrary.positions(metadata.guid) { markers, _, _ ->
            baseEvent(eventName, metadata, bookType).also { event ->
                currentPage?.let {
                    totalPages?.let {
                        event.setAttribute("BookCurrentPage", currentPage)
                        event.setAttribute("BookTotalPages", totalPages)
                    }
                }

                // Epub progress comes from the stored markers, while Epub3 progress comes from the
                // callback argument. Other types get no BookProgress.
                when (bookType) {
                    is BookType.Text.Epub -> {
                        markers?.let { event.setAttribute("BookProgress", formatProgress(it.progress)) }
                    }
                    is BookType.Text.Epub3 -> {
                        progress?.let { event.setAttribute("BookProgress", formatProgress(it)) }
                    }
                    else -> {}
                }
                eventLogger.onEvent(event)
            }
        }
    }

    /**
     * Starting a new session drops any previous one without logging its end. The replacement
     * metadata is set later, when the asynchronous lookup emits.
     */
    private fun onDidStartReadingEpub(guid: Guid, bookType: BookType) {
        if (activeEpub != null) {
            // Replace the previously active epub, but log a warning.
            Log.warn { "An epub is already active: $activeEpub" }
            activeEpub = null
        }
        bookMetadataProvider.localMetadata(guid).subscribeBy {
            // Combined metadata contributes its text part. Items that are not book metadata leave
            // activeEpub null and log nothing.
            val metadata = when (val item = it.value) {
                is CombinedBookMetadata -> item.textMetadata
                is BookMetadata -> item
                else -> return@subscribeBy
            }
            activeEpub = Pair(guid, metadata)
            logEpubEvent("Did start reading book", metadata, bookType)
        }
    }

    /**
     * Does nothing when no session is active, so a dismissal without a successful start logs no
     * end event.
     */
    private fun onDidStopReadingEpub(bookType: BookType) {
        val (_, metadata) = activeEpub ?: return
        logEpubEvent("Did end reading book", metadata, bookType)
        activeEpub = null
    }

    /**
     * Resolves metadata asynchronously, so the event is sent only if the lookup emits a non-null
     * value.
     */
    fun logEvent(
        eventName: String,
        guid: Guid,
        bookType: BookType? = null,
        customAttributes: Map<String, String>? = null,
    ) {
        bookMetadataProvider.localMetadata(guid).subscribeBy {
            val metadata = it.value ?: return@subscribeBy
            val event = baseEvent(eventName, metadata, bookType)
            // Custom attributes are applied after the base attributes.
            customAttributes?.let { it ->
                for (key in it.keys) {
                    val value = it[key]
                    event.setAttribute(key, value)
                }
            }
            eventLogger.onEvent(event)
        }
    }

    /**
     * Sends only the name and caller attributes, with no book data. A null map leaves the event's
     * attributes null.
     */
    fun logLibraryEvent(
        eventName: String,
        customAttributes: Map<String, String>? = null
    ) {
        val event = Event.create(eventName)
        val attributes = customAttributes?.let {
            // LinkedHashMap keeps the caller's iteration order of the attributes.
            LinkedHashMap<String, Any?>(it)
        }
        event.attributes = attributes
        eventLogger.onEvent(event)
    }

    /**
     * The event carries only its name.
     */
    fun logPodcastEvent (
        eventName: String,
        podcast: Podcast
    ) {
        val event = Event.create(eventName)
        eventLogger.onEvent(event)
    }
}
