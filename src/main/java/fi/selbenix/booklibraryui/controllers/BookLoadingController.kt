/*
 * Starts downloads and streaming loads of library entries, listens to each entry's loading events,
 * and opens the book once the entry becomes presentable. The load methods only download. The open
 * methods record an open request in pendingEntry and openingEntry, then wait for events from the
 * entry that libraryEntry subscribed to. Those events pass through handleLoadingEvent to
 * startOpeningBookIfPending, which for audio may first check saved listening positions and prompt
 * the user. The request then goes to continueOpening and openBookIfAllowedByHost, where the host
 * BookOpening approves or denies it before an intent or player is launched. openingEntry stops a
 * repeated open of the same entry and type until the attempt ends, fails or is stopped.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import android.widget.Toast
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningImpl
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorPromptForPositionChoice
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorShowPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackMetadata
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionAlertFactory
import fi.selbenix.booklibraryui.audiobooks.adjustedPosition
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.metadataForType
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.postDelayed
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * BookLoadingController is responsible for initiating actual downloads of books when a user requests
 * the opening of a book. It also follows the loading events. Once the book has been
 * loaded, the controller is responsible of opening the book immediately, or after asking the user
 * about their position-resuming preferences.
 */
class BookLoadingController(
    private val bookLibrary: BookLibrary,
    private val tokenProvider: TokenProvider,
    bookOpening: BookOpening?,
    private val readingListController: ReadingListController,
    private val lastAccessedStore: LastAccessedStore,
    private val editionsEventLogger: EditionsEventLogger?,
    private val activityProvider: () -> Activity?,
) {
    /**
     * When no host implementation is given, BookOpeningImpl is used, so every later call to
     * onWillOpenBook and onDidOpenBook has a receiver.
     */
    private val bookOpening: BookOpening = bookOpening ?: BookOpeningImpl()
    private val eventLogger: ProviderSingleOptionalWrapper<BookEventLogger> = Provider.bookEventLogger
    private val listeningPositionController = ListeningPositionController(bookLibrary)
    /**
     * With one extra buffer slot and DROP_OLDEST, emit never suspends the collecting coroutine in
     * libraryEntry. If subscribers fall behind, older buffered events are discarded; with no
     * subscribers at all, emitted events are simply lost.
     */
    private val loadingEventPublisher: MutableSharedFlow<BookLibraryEntry.LoadingEvent> = MutableSharedFlow(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Read-only view of every entry's loading events, republished after this controller has
     * handled them. There is no replay, so late subscribers only see later events.
     */
    val loadingEvents: SharedFlow<BookLibraryEntry.LoadingEvent> = loadingEventPublisher.asSharedFlow()
    /**
     * Keyed by the metadata guid rather than by entry or type, so only the first entry obtained
     * for a given guid gets a loading-event subscription.
     */
    private val knownLibraryEntries: MutableMap<Guid, BookLibraryEntry> = mutableMapOf()

    /**
     * Passed as userInfo to startLoading by the load methods only, and read back in LoadDidStart
     * and LoadCompleted to post download analytics. Loads started by the open methods carry none,
     * so they log no download events.
     */
    data class AnalyticsInfo(
        val bookMediaType: BookType,
        val eventClass: EventClass,
    ) {
        enum class EventClass {
            OFFLINE_DOWNLOAD,
        }
    }

    /**
     * An open request for one entry in one format. matches compares both entry and type, so the
     * same entry opened as Epub and as Epub3 counts as two distinct requests.
     */
    data class PendingEntry(
        val entry: BookLibraryEntry,
        val type: BookType,
        val playbackStartInfo: PlaybackStartInfo? = null,
    )

    /**
     * Request that is still waiting to be opened. startOpeningBookIfPending acts only when an
     * event's entry and type match it, and it is cleared as soon as opening proceeds.
     */
    private var pendingEntry: PendingEntry? = null
    /**
     * Set while the position-choice alert is showing. It blocks startOpeningBookIfPending for the
     * same entry and type, so loading events arriving during the prompt cannot open the book
     * behind it.
     */
    private var promptedPendingEntry: PendingEntry? = null
    /**
     * Open attempt in progress, used by the open methods to ignore repeated requests. It is
     * cleared on host denial, load failure, stop, alert error, and shortly after the host allows
     * the open.
     */
    private var openingEntry: PendingEntry? = null

    /**
     * Downloads without opening. It returns silently when the metadata has no Epub variant or no
     * entry can be obtained, and skips an entry whose Epub state is already DOWNLOADING, so
     * repeated taps start only one download.
     */
    fun loadEpub(metadata: Metadata) {
        val type = BookType.Text.Epub
        val bookMetadata = metadataForType(metadata, type) ?: return
        libraryEntry(metadata, type)?.apply {
            if (state(type) === BookLibraryEntry.State.DOWNLOADING) {
                Log.debug { "Already downloading." }
                return
            }

            startLoading(type, bookMetadata, AnalyticsInfo(type, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
        }
    }

    /**
     * Same flow as loadEpub, for the Epub3 variant.
     */
    fun loadEpub3(metadata: Metadata) {
        val type = BookType.Text.Epub3
        val bookMetadata = metadataForType(metadata, type) ?: return
        libraryEntry(metadata, type)?.apply {
            if (state(type) === BookLibraryEntry.State.DOWNLOADING) {
                Log.debug { "Already downloading." }
                return
            }

            startLoading(type, bookMetadata, AnalyticsInfo(type, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
        }
    }

    /**
     * Same flow as loadEpub, for the Edition variant.
     */
    fun loadEdition(metadata: Metadata) {
        val type = BookType.Text.Edition
        val bookMetadata = metadataForType(metadata, type) ?: return
        libraryEntry(metadata, type)?.apply {
            if (state(type) === BookLibraryEntry.State.DOWNLOADING) {
                Log.debug { "Already downloading." }
                return
            }

            startLoading(type, bookMetadata, AnalyticsInfo(type, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
        }
    }

    /**
     * Same flow as loadEpub, for an offline audiobook download rather than the streaming load used
     * by openAudiobook.
     */
    fun loadAudiobook(metadata: Metadata) {
        val type = BookType.Audio
        val bookMetadata = metadataForType(metadata, type) ?: return
        libraryEntry(metadata, type)?.apply {
            if (state(type) === BookLibraryEntry.State.DOWNLOADING) {
                Log.debug { "Already downloading." }
                return
            }

            startLoading(type, bookMetadata, AnalyticsInfo(type, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
        }
    }

    /**
     * forced = true skips the loading-event subscription, so deleting an entry never subscribed to
     * does not start listening to it.
     */
    fun deleteLibraryEntry(metadata: Metadata, type: BookType) {
        libraryEntry(metadata, type, forced = true)?.delete(type)
    }

    /**
     * Lets callers drop the prompt guard when the alert is gone without its doFinally having run.
     */
    fun clearPromptState() {
        promptedPendingEntry = null
    }

    /**
     * Records the request and starts loading; the actual open happens later, from the entry's
     * loading events. A second call for the same entry and type while the first is still opening
     * is ignored. If no entry can be obtained, nothing is recorded.
     */
    fun openEpub3(metadata: Metadata, activity: Activity?) {
        if (activity == null) {
            Log.warn { "No activity attached!" }
            return
        }

        val type = BookType.Text.Epub3
        val bookMetadata = metadataForType(metadata, type) ?: return
        val librarianEntry = libraryEntry(metadata, type)
        if (librarianEntry != null) {
            if (matches(openingEntry, librarianEntry, type)) {
                return
            }
            // pendingEntry and openingEntry hold the same instance, but they are cleared at
            // different points: pending when opening proceeds, opening when the attempt ends.
            pendingEntry = PendingEntry(librarianEntry, type).also {
                openingEntry = it
            }
            librarianEntry.startLoading(type, bookMetadata)
        }
    }

    /**
     * If the entry already has a player, the book is opened at once without waiting for a load.
     * Otherwise the entry is loaded for streaming, and the open follows from its loading events.
     * playbackStartInfo travels inside pendingEntry until then.
     */
    fun openAudiobook(metadata: Metadata, activity: Activity?, playbackStartInfo: PlaybackStartInfo? = null) {
        if (activity == null) {
            Log.warn { "No activity attached!" }
            return
        }

        val type = BookType.Audio
        val bookMetadata = metadataForType(metadata, type) ?: return
        val librarianEntry = libraryEntry(metadata, type)
        if (librarianEntry != null) {
            if (matches(openingEntry, librarianEntry, type)) {
                return
            }
            pendingEntry = PendingEntry(librarianEntry, type, playbackStartInfo).also {
                openingEntry = it
            }
            // Done before loading, so the chosen series episode reaches the reading list even if
            // opening later fails.
            addPodcastToReadingList(metadata, playbackStartInfo?.position)
            if (librarianEntry.existingAudiobookPlayer() != null) {
                startOpeningBookIfPending(librarianEntry, bookMetadata, type, activity, BookOpeningPolicy.ALLOW)
            } else {
                librarianEntry.startLoadingAudiobookForStreaming(bookMetadata)
            }
        }
    }

    /**
     * Same flow as openEpub3, for the Epub variant.
     */
    fun openEpub(metadata: Metadata, activity: Activity?) {
        if (activity == null) {
            Log.warn { "No activity attached!" }
            return
        }

        val type = BookType.Text.Epub
        val bookMetadata = metadataForType(metadata, type) ?: return
        val librarianEntry = libraryEntry(metadata, type)
        if (librarianEntry != null) {
            if (matches(openingEntry, librarianEntry, type)) {
                return
            }
            pendingEntry = PendingEntry(librarianEntry, type).also {
                openingEntry = it
            }
            librarianEntry.startLoading(type, bookMetadata)
        }
    }

    /**
     * Same flow as openEpub3, for the Edition variant; the open itself goes through the entry's
     * asynchronous openEdition.
     */
    fun openEdition(metadata: Metadata, activity: Activity?) {
        if (activity == null) {
            Log.warn { "No activity attached!" }
            return
        }

        val type = BookType.Text.Edition
        val bookMetadata = metadataForType(metadata, type) ?: return
        val librarianEntry = libraryEntry(metadata, type)
        if (librarianEntry != null) {
            if (matches(openingEntry, librarianEntry, type)) {
                return
            }
            pendingEntry = PendingEntry(librarianEntry, type).also {
                openingEntry = it
            }
            librarianEntry.startLoading(type, bookMetadata)
        }
    }

    /**
     * openingEntry is cleared before stopping, so a new open of the same book is accepted right
     * away. pendingEntry is left set, so later presentable events for it can still open it.
     */
    fun stopLoading(entry: BookLibraryEntry) {
        openingEntry = null
        entry.stopLoading()
    }

    /**
     * Used for audio when no ready player with full metadata exists. It asks
     * ListeningPositionController whether to start directly at a resolved position or to let the
     * user pick one, then passes the chosen position on to continueOpening.
     */
    private fun checkAudiobookPositionAndOpen(
        librarianEntry: BookLibraryEntry,
        metadata: Metadata,
        bookType: PlaybackMetadata,
        activity: Activity,
        type: BookType,
        playbackStartInfo: PlaybackStartInfo?,
        bookOpeningPolicy: BookOpeningPolicy,
    ) {
        // Consumed before the positions are looked up, so loading events arriving meanwhile cannot
        // start a second open.
        val checkedEntry = pendingEntry.also { pendingEntry = null }
        // The requested position is passed in so the controller can weigh it against stored
        // positions; null means no explicit start position.
        listeningPositionController.listeningBehaviorForBookLibraryEntry(
            librarianEntry,
            bookType,
            playbackStartInfo?.position,
        ).subscribeBy { listeningBehavior ->
            when (listeningBehavior) {
                is ListeningBehaviorShowPlayer -> {
                    // Keeps any other start settings and only replaces the position. For example,
                    // a start info with shuffle on and a null position becomes the same start info
                    // with the resolved position.
                    continueOpening(
                        librarianEntry = librarianEntry,
                        metadata = metadata,
                        type = type,
                        activity = activity,
                        playbackStartInfo = playbackStartInfo?.copy(position = listeningBehavior.position)
                            ?: PlaybackStartInfo(listeningBehavior.position),
                        bookOpeningPolicy = bookOpeningPolicy
                    )
                }
                is ListeningBehaviorPromptForPositionChoice -> {
                    // Holds the request taken above, so startOpeningBookIfPending ignores this
                    // entry while the alert is up. doFinally clears it whether the user picks a
                    // position, cancels or the alert is disposed.
                    promptedPendingEntry = checkedEntry
                    SyncedAudioPositionAlertFactory.INSTANCE.alertForPositionChoice(listeningBehavior.prompt, activity)
                        .doFinally { promptedPendingEntry = null }
                        .subscribeBy(
                            onError = { openingEntry = null },
                            onSuccess = { position ->
                                val updatedStartInfo = playbackStartInfo?.copy(position = position)
                                    ?: PlaybackStartInfo(position)
                                continueOpening(
                                    librarianEntry = librarianEntry,
                                    metadata = metadata,
                                    type = type,
                                    activity = activity,
                                    playbackStartInfo = updatedStartInfo,
                                    bookOpeningPolicy = bookOpeningPolicy,
                                )
                            }
                        )
                }
            }
        }
    }

    /**
     * Clears pendingEntry before handing over to the host, so events that arrive while the host
     * decides cannot start the same open again.
     */
    private fun continueOpening(
        librarianEntry: BookLibraryEntry,
        metadata: Metadata,
        type: BookType,
        activity: Activity,
        playbackStartInfo: PlaybackStartInfo?,
        bookOpeningPolicy: BookOpeningPolicy,
    ) {
        pendingEntry = null
        openBookIfAllowedByHost(
            book = Book.fromMetadata(metadata),
            metadata = metadata,
            type = type,
            librarianEntry,
            activity,
            bookOpeningPolicy = bookOpeningPolicy,
            playbackStartInfo = playbackStartInfo,
        )
    }

    /**
     * Without a current activity the event is ignored, and pendingEntry stays set for a later
     * presentable event.
     */
    private fun openBookFromLoadingEvent(
        event: BookLibraryEntry.LoadingEvent,
        metadata: Metadata,
        bookOpeningPolicy: BookOpeningPolicy,
    ) {
        activityProvider()?.let { activity ->
            startOpeningBookIfPending(event.bookLibraryEntry, metadata, event.type, activity, bookOpeningPolicy)
        }
    }

    /**
     * Asks the host whether this book may open, giving it the policy derived from the load result,
     * and then launches the format-specific screen or player. openingEntry is released through
     * postDelayed when allowed, or at once when denied.
     */
    private fun openBookIfAllowedByHost(
        book: Book,
        metadata: Metadata,
        type: BookType,
        librarianEntry: BookLibraryEntry,
        activity: Activity,
        bookOpeningPolicy: BookOpeningPolicy,
        playbackStartInfo: PlaybackStartInfo?,
    ) {
        // The host answers with the final policy, which may differ from the proposed one; for
        // example, an ALLOW may be turned into DENY.
        bookOpening.onWillOpenBook(book, bookOpeningPolicy) {
            if (it == BookOpeningPolicy.DENY) {
                Log.debug { "Book opening denied, reason: ${it.denialReason}" }
                openingEntry = null
                return@onWillOpenBook
            }

            Log.debug { "Book opening allowed." }

            // BookType is sealed, so the compiler requires every BookType to be handled. Any Text
            // subtype other than the three listed throws IllegalStateException.
            when (type) {
                is BookType.Text.Epub3 -> {
                    // When no intent is available, nothing is launched and onDidOpenBook is not
                    // called, but openingEntry is still released below.
                    librarianEntry.epub3Intent()?.let {
                        lastAccessedStore.setLastAccessDate(metadata.guids())
                        activity.startActivity(it)
                        bookOpening.onDidOpenBook(book, type)
                    }
                }
                is BookType.Text.Epub -> {
                    librarianEntry.epubIntent(activity)?.let {
                        lastAccessedStore.setLastAccessDate(metadata.guids())
                        activity.startActivity(it)
                        bookOpening.onDidOpenBook(book, type)
                    }
                }
                is BookType.Audio -> {
                    val existingAudiobookPlayer = librarianEntry.existingAudiobookPlayer()
                    // An existing player is reused; a new one opens in full screen unless the
                    // start info says otherwise.
                    val player = existingAudiobookPlayer
                        ?: librarianEntry.createAudiobookPlayer(metadata, playbackStartInfo, playbackStartInfo?.openFullScreenPlayer ?: true)
                    // For podcasts, the position is recomputed against the duration of its file; a
                    // missing episode or duration counts as 0.
                    val positionOnZeroFileIndex = adjustStartPositionForPodcast(playbackStartInfo?.position, metadata)
                    val playbackStartInfoPostponedPosition = playbackStartInfo?.copy(position = positionOnZeroFileIndex)
                        ?: PlaybackStartInfo(positionOnZeroFileIndex)
                    // When openFullScreenPlayer is false, no activity is launched and
                    // onDidOpenBook is not called from this branch; only the player created above
                    // exists.
                    if (playbackStartInfo?.openFullScreenPlayer ?: true) {
                        openAudiobookPlayer(librarianEntry, activity, playbackStartInfoPostponedPosition, metadata) {
                            lastAccessedStore.setLastAccessDate(metadata.guids())
                            bookOpening.onDidOpenBook(book, type)
                        }
                        // Only per-track metadata gets playback started here; other metadata
                        // leaves it to the opened player screen.
                        if (player != null && PlaybackMetadata.from(metadata) is PlaybackMetadata.PerTrack) {
                            startPlaybackForExistingPlayer(player, playbackStartInfoPostponedPosition)
                        }
                    }
                }
                is BookType.Text.Edition -> {
                    // Edition opening is asynchronous; a null error means success, and only then
                    // are analytics, last-access date and onDidOpenBook updated.
                    librarianEntry.openEdition(activity) { error ->
                        if (error == null) {
                            editionsEventLogger?.onDidOpenEdition(librarianEntry)
                            lastAccessedStore.setLastAccessDate(metadata.guids())
                            bookOpening.onDidOpenBook(book, type)
                        } else {
                            Log.error { "Could not open edition: $error" }
                        }
                    }
                }
                is BookType.Text -> error("Should have been handled by specific handler")
            }

            // Scheduled with postDelayed at zero delay rather than cleared at once, so the open
            // methods keep ignoring the book until the posted task runs.
            postDelayed(0L) {
                openingEntry = null
            }
        }
    }

    /**
     * Runs for every event of a subscribed entry before the event is republished. It updates the
     * reading list, last-access date and analytics, and turns completion, presentation changes and
     * failures into open attempts for the pending request.
     */
    private fun handleLoadingEvent(
        metadata: Metadata,
        event: BookLibraryEntry.LoadingEvent,
        entry: BookLibraryEntry,
    ) {
        when (event) {
            is BookLibraryEntry.LoadingEvent.LoadWillStart -> {
                // Without a token the user is treated as not entitled, so nothing is added to the
                // reading list.
                val entitled = tokenProvider.hasToken
                if (!entitled) {
                    return
                }
                // Series are skipped here; the specific episode is added by
                // addPodcastToReadingList when opened with a position.
                if (metadata !is PodcastSeriesMetadata) {
                    readingListController.addToReadingList(metadata.guids())
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadDidStart -> {
                lastAccessedStore.setLastAccessDate(metadata.guids())

                // Only loads started by the load methods carry AnalyticsInfo, so opens never log
                // download analytics.
                val analyticsInfo = event.userInfo as? AnalyticsInfo
                if (analyticsInfo != null) {
                    postEvent(
                        eventName = "Did start offline book download",
                        bookGuid = event.bookLibraryEntry.guid,
                        bookType = analyticsInfo.bookMediaType
                    )
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadCompleted -> {
                val analyticsInfo = event.userInfo as? AnalyticsInfo
                if (analyticsInfo != null) {
                    postEvent(
                        eventName = "Did finish offline book download",
                        bookGuid = event.bookLibraryEntry.guid,
                        bookType = analyticsInfo.bookMediaType
                    )
                }

                // Tells library listeners about the new content before any open is attempted.
                bookLibrary.notifyListenersOnLibraryUpdated()

                // Opens only if this entry and type are still the pending request; plain downloads
                // with no pending request stop here.
                openBookFromLoadingEvent(event, metadata, BookOpeningPolicy.ALLOW)
            }
            is BookLibraryEntry.LoadingEvent.ChangedPresentationState -> {
                openBookFromLoadingEvent(event, metadata, BookOpeningPolicy.ALLOW)
            }
            is BookLibraryEntry.LoadingEvent.LoadFailed -> {
                // Cleared first, so the user can retry the same book even when the host later
                // denies it.
                openingEntry = null

                val failureReason = event.failureReason
                // Freely available books are always allowed. Otherwise the failure maps to a
                // denial reason, with Other still allowed. For example, a Network failure on a
                // non-free book proposes DENY with NETWORK_ERROR, and MissingMetadata proposes
                // NO_ACCESS.
                val bookOpeningPolicy: BookOpeningPolicy = when {
                    metadata.isFreelyAvailable -> BookOpeningPolicy.ALLOW
                    else -> {
                        when (failureReason) {
                            is FailureReason.NoAccess -> BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ACCESS)
                            is FailureReason.NoEntitlements -> BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ENTITLEMENTS)
                            is FailureReason.MissingMetadata,
                            is FailureReason.NotFound -> BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ACCESS)
                            is FailureReason.Network -> BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NETWORK_ERROR)
                            is FailureReason.BookDownloadFailed -> BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ACCESS)
                            is FailureReason.Other -> BookOpeningPolicy.ALLOW
                        }
                    }
                }

                // A still-presentable entry goes to the host with the proposed policy, and the
                // host shows any denial. Otherwise the user sees a toast.
                if (isPresentable(entry, event.type)) {
                    openBookFromLoadingEvent(event, metadata, bookOpeningPolicy)
                } else {
                    showErrorToast(failureReason)
                }

                // Reported in addition to the handling above, with the entry guid and the
                // failure's message.
                if (failureReason is FailureReason.MissingMetadata) {
                    RichieErrorReporting.sendErrorReport(
                        "Missing metadata when downloading book",
                        "Info",
                        mapOf("GUID" to event.bookLibraryEntry.guid.toString(), "Message" to failureReason.errorMessage),
                    )
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadStartFailed -> {
                // No toast when no activity is attached.
                activityProvider()?.let {
                    Toast.makeText(it, R.string.booklibraryui_could_not_start_download, Toast.LENGTH_LONG).show()
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadStopped -> {
                // Releases the open guard; pendingEntry is kept.
                openingEntry = null
            }
            is BookLibraryEntry.LoadingEvent.DownloadProgress -> {
                // noop
            }
        }
    }

    /**
     * Access and entitlement failures produce no toast; every other reason shows a generic or a
     * not-found message.
     */
    private fun showErrorToast(failureReason: FailureReason) {
        val activity = this.activityProvider() ?: return
        val resource = when (failureReason) {
            is FailureReason.NoAccess,
            is FailureReason.NoEntitlements -> null
            is FailureReason.MissingMetadata,
            is FailureReason.Network,
            is FailureReason.BookDownloadFailed,
            is FailureReason.Other -> R.string.booklibraryui_download_failed
            is FailureReason.NotFound -> R.string.booklibraryui_download_failed_not_found
        }
        if (resource != null) {
            Toast.makeText(activity, resource, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the library entry for the metadata's variant of this type, or null when there is no
     * such variant or the library yields none. Unless forced, it also subscribes once per metadata
     * guid to the entry's loading events on the main scope.
     */
    private fun libraryEntry(
        metadata: Metadata,
        type: BookType,
        forced: Boolean = false,
    ): BookLibraryEntry? {
        metadataForType(metadata, type)?.let { metadataForType ->
            bookLibrary.getOrCreateLibraryEntry(metadataForType)?.let { entry ->
                // QUESTION: Do we need this check?
                val knownEntry = knownLibraryEntries[metadata.guid]
                // The subscription is never cancelled here, so it lives as long as Scopes.main.
                if (!forced && knownEntry == null) {
                    entry.loadingEvents
                        .onEach {
                            handleLoadingEvent(metadata, it, entry)
                            // Internal handling runs first, so external subscribers see an event
                            // only after the pending state has reacted to it.
                            loadingEventPublisher.emit(it)
                        }
                        .launchIn(Scopes.main)
                    // Recorded after subscribing, so later calls for the same guid return the
                    // entry without adding a second collector.
                    knownLibraryEntries[metadata.guid] = entry
                }
                return entry
            }
        }

        return null
    }

    /**
     * Proceeds only when the entry and type are the pending request, no position prompt is showing
     * for them, and the entry can be presented. Text goes straight to continueOpening. Audio
     * either resumes an existing player, creates a new one, or first checks the listening
     * position.
     */
    private fun startOpeningBookIfPending(
        librarianEntry: BookLibraryEntry,
        metadata: Metadata,
        type: BookType,
        activity: Activity?,
        bookOpeningPolicy: BookOpeningPolicy,
    ) {
        if (activity == null) {
            Log.warn { "No activity attached!" }
            return
        }

        RichieErrorReporting.addBreadcrumb("Book guid: ${librarianEntry.guid}")
        // A null pendingEntry never matches, so events for entries that were only downloaded do
        // nothing here.
        if (matches(pendingEntry, librarianEntry, type) && !matches(promptedPendingEntry, librarianEntry, type) && isPresentable(librarianEntry, type)) {
            if (type is BookType.Audio) {
                // Refreshes the entry's audiobook data from the current metadata before the player
                // and metadata completeness are inspected.
                librarianEntry.updateAudiobook(metadata)
                var player = librarianEntry.existingAudiobookPlayer()
                val isMusicAudiobook = librarianEntry.isMusic
                val playbackMetadata = PlaybackMetadata.from(metadata)
                val isPlaybackMetadataComplete = playbackMetadata is PlaybackMetadata.Full
                // Evaluates as (player exists and metadata is Full) or music. A music entry
                // therefore skips the position check even without a player, and player may be null
                // below.
                if (player != null && isPlaybackMetadataComplete || isMusicAudiobook) {
                    val playbackStartInfo = pendingEntry?.playbackStartInfo
                    // A shuffled start drops the existing player, so continueOpening builds a
                    // fresh one.
                    if (playbackStartInfo?.isShuffled == true) {
                        // NOTE: If we want to shuffle, we want to reset the player
                        player?.invalidate()
                        player = null
                    }
                    // Reusing a player bypasses the host's onWillOpenBook and clears both request
                    // fields directly.
                    if (player != null) {
                        pendingEntry = null
                        openingEntry = null
                        openAudiobookPlayer(librarianEntry, activity, playbackStartInfo, metadata)
                        startPlaybackForExistingPlayer(player, playbackStartInfo)
                    } else {
                        // No player to reuse, so the start info goes to the host and a new player
                        // is created there, skipping the position check.
                        continueOpening(
                            librarianEntry = librarianEntry,
                            metadata = metadata,
                            type = type,
                            activity = activity,
                            playbackStartInfo = playbackStartInfo,
                            bookOpeningPolicy = bookOpeningPolicy
                        )
                    }
                } else {
                    // Covers a missing player with non-music content, and a player with incomplete
                    // metadata. Both go through the listening-position check.
                    checkAudiobookPositionAndOpen(
                        librarianEntry = librarianEntry,
                        metadata = metadata,
                        bookType = playbackMetadata,
                        activity = activity,
                        type = type,
                        playbackStartInfo = pendingEntry?.playbackStartInfo,
                        bookOpeningPolicy = bookOpeningPolicy,
                    )
                }
            } else if (type is BookType.Text) {
                // Text formats have no playback position, so they open without start info.
                continueOpening(
                    librarianEntry = librarianEntry,
                    metadata = metadata,
                    type = type,
                    activity = activity,
                    playbackStartInfo = null,
                    bookOpeningPolicy = bookOpeningPolicy,
                )
            }

        }
    }

    /**
     * Returns null for a null position. Podcast series use the duration of the episode at the
     * position's file index, and single episodes use their own duration; other metadata returns
     * the position unchanged.
     */
    private fun adjustStartPositionForPodcast(position: Position?, metadata: Metadata): Position? {
        return position?.let { nonNullPosition ->
            var result = nonNullPosition
            if (metadata is PodcastSeriesMetadata) {
                result = nonNullPosition.adjustedPosition(
                    nonNullPosition.fileIndex,
                    metadata.episodes.getOrNull(nonNullPosition.fileIndex)?.audioDuration ?: 0
                )
            } else if (metadata is PodcastEpisode) {
                result = nonNullPosition.adjustedPosition(
                    nonNullPosition.fileIndex,
                    metadata.audioDuration ?: 0
                )
            }
            return@let result
        }
    }

    /**
     * The shuffle flag is applied before positioning. With a position, the player prepares
     * playback there; without one, it toggles play only if it is not already playing, so an
     * already playing book keeps playing.
     */
    private fun startPlaybackForExistingPlayer(player: AudiobookPlayer, playbackStartInfo: PlaybackStartInfo?) {
        playbackStartInfo?.isShuffled?.let { player.isShuffled = it }
        playbackStartInfo?.position?.let { nonNullPosition ->
            player.prepareForPlaybackAtPosition(
                nonNullPosition,
                true
            )
        } ?: run {
            if (!player.isPlaying) {
                player.togglePlay()
            }
        }
    }

    /**
     * With a null request, the entry is compared to null and the type to null, so a non-null entry
     * never matches.
     */
    private fun matches(pendingEntry: PendingEntry?, librarianEntry: BookLibraryEntry?, type: BookType): Boolean {
        return librarianEntry == pendingEntry?.entry && type == pendingEntry?.type
    }

    private fun isPresentable(librarianEntry: BookLibraryEntry, type: BookType): Boolean {
        return librarianEntry.isPresentable(type)
    }

    /**
     * continuation runs only when the entry yields an intent and the activity has been started;
     * otherwise nothing is launched and the callback is skipped.
     */
    private fun openAudiobookPlayer(
        librarianEntry: BookLibraryEntry,
        activity: Activity,
        playbackStartInfo: PlaybackStartInfo?,
        metadata: Metadata,
        continuation: (() -> Unit)? = null
    ) {
        librarianEntry.audiobookIntent(activity, playbackStartInfo, metadata)?.let { intent ->
            activity.startActivity(intent)
            continuation?.invoke()
        }
    }

    /**
     * Logs only when the optional provider supplies a logger; otherwise the event is dropped.
     */
    private fun postEvent(eventName: String, bookGuid: Guid, bookType: BookType) {
        eventLogger.single.optionalSubscribeBy { analytics -> analytics.logEvent(eventName, bookGuid, bookType) }
    }

    /**
     * Adds the series episode at the start position's file index to the reading list. Non-series
     * metadata, a missing position, a missing token, or an index outside the episode list add
     * nothing.
     */
    private fun addPodcastToReadingList(metadata: Metadata, position: Position?) {
        if (!tokenProvider.hasToken) {
            Log.debug { "No token available, skipping adding to reading list." }
            return
        }
        if (metadata !is PodcastSeriesMetadata || position == null) {
            return
        }

        val episodeMetadata = metadata.episodes.getOrNull(position.fileIndex)
        if (episodeMetadata != null) {
            Log.debug { "Adding podcast episode from series to reading list: ${episodeMetadata.guid}" }
            // Checked first, so an episode already on the reading list is not added a second time.
            if (!readingListController.readingListContainsGuid(episodeMetadata.guid)) {
                readingListController.addToReadingList(listOf(episodeMetadata.guid))
            }
        } else {
            Log.debug { "Episode not found for position: $position" }
        }
    }
}
