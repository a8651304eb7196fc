/*
 * Downloads one library item from the one source it was built with: an EPUB Book, an Audiobook
 * (which also carries podcasts), an edition handled through Editions, or an Epub3Library.
 * startDownload starts the path for that source, and every path first fetches a DownloadInfo
 * through BookDownloadInfoDownload. It then may swap in a newer version through the listener, and
 * then starts, resumes or skips the transfer. All outcomes are reported to one Listener. Edition
 * and epub3 progress are kept in public loading-state properties that the listener can read when
 * onDownloadProgress fires. cancel() sets a flag that every asynchronous result checks and stops
 * any active transfer, while dispose() only releases the audiobook event subscription.
 */
package fi.selbenix.booklibraryui.download

import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.ItemMetadata
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.epub3.Epub3BookSettings
import fi.selbenix.booklibraryui.epub3.Epub3DownloadEvent
import fi.selbenix.booklibraryui.epub3.Epub3DownloadSession
import fi.selbenix.booklibraryui.epub3.Epub3Library
import fi.selbenix.booklibraryui.epub3.Epub3Metadata
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.Edition
import fi.selbenix.editions.Editions
import fi.selbenix.rxjava.disposables.Disposable
import java.net.URL
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * One instance drives one item through one source. The constructor's nullable sources decide which
 * path startDownload takes, and the same Listener is passed to every step.
 */
public class BookDownload(
    private val guid: Guid,
    private val kind: MediaKind,
    private val downloadRequirements: DownloadRequirements,
    private val metadata: Metadata,
    private var epub: Book? = null,
    private var audiobook: Audiobook? = null,
    private var downloadFullAudiobook: Boolean = true,
    private var edition: BooksEdition? = null,
    private var editions: Editions? = null,
    private var epub3Library: Epub3Library? = null,
    private val listener: Listener,
) {

    init {
        // The chained xor is true when an odd number of its three operands are true, and edition
        // only counts when editions is also set. With only epub3Library set the check passes, and
        // with only epub set it also passes. With no source, or with both epub and audiobook set,
        // it throws IllegalStateException.
        check((epub3Library != null) xor ((epub != null) xor (audiobook != null) xor (edition != null && editions != null)))
    }

    /**
     * Subscription to the audiobook's event stream, set in startDownloadingAudiobook and released
     * only by dispose().
     */
    private var audiobookDisposable: Disposable? = null

    /**
     * Handle returned by the edition presenter, kept so cancel() can stop the transfer. It is
     * cleared when the edition finishes or fails.
     */
    private var downloadingEdition: Cancelable? = null

    /**
     * Null whenever no edition transfer is active. While one is running it holds the latest
     * figures, which are updated just before the listener's onDownloadProgress is called.
     */
    public var editionLoadingState: BooksEdition.LoadingState? = null
        private set

    private var downloadingEpub3: Epub3DownloadSession? = null

    /**
     * Null whenever no epub3 session is running. Progress events replace it with fresh byte counts
     * before the listener is notified.
     */
    public var epub3LoadingState: Epub3LoadingState? = null
        private set

    /**
     * Set by cancel() and never cleared. Every info-download callback checks it, so results
     * arriving after cancel(), including those of a later startDownload call, are dropped.
     */
    private var isCancelled: Boolean = false

    /**
     * Errors that arrive after cancel() are swallowed. An error that is already a FailureReason is
     * passed on as is, and any other throwable is wrapped as FailureReason.Network.
     */
    private fun checkErrorAndNotifyListener(error: Throwable, listener: Listener) {
        if (isCancelled) {
            return
        }

        val failureReason = error as? FailureReason ?: FailureReason.Network(error)
        listener.onDownloadFailed(failureReason)
    }

    /**
     * Bridges the presenter's progress callbacks to the listener and to editionLoadingState. The
     * returned Cancelable may be null, which the caller reports as a failure.
     */
    private fun downloadEdition(
        editions: Editions,
        edition: Edition,
        listener: Listener,
    ): Cancelable? {
        return editions.editionPresenter.downloadEdition(edition, object : DownloadProgressListener {
            override fun editionDidDownload(edition: Edition) {
                // Both fields are cleared before the listener runs, so a listener that reads
                // editionLoadingState sees no active download.
                this@BookDownload.downloadingEdition = null
                this@BookDownload.editionLoadingState = null
                listener.onDownloadCompleted()
            }

            override fun editionDidFailDownload(edition: Edition, e: Throwable) {
                this@BookDownload.downloadingEdition = null
                this@BookDownload.editionLoadingState = null

                // The three entitlement exceptions all map to FailureReason.NoEntitlements, and
                // any other exception maps to BookDownloadFailed.
                val failureReason = when (e) {
                    is DownloadInfoException.InvalidEntitlements,
                    is DownloadInfoException.NoEntitlements,
                    is DownloadInfoException.EntitlementsExpired,
                    -> FailureReason.NoEntitlements()
                    else -> FailureReason.BookDownloadFailed()
                }

                listener.onDownloadFailed(failureReason)
            }

            override fun editionDownloadProgress(
                edition: Edition,
                fraction: Float,
                keepDownloading: Boolean,
                totalBytesWritten: Long,
                totalBytesExpectedToWrite: Long,
            ) {
                // keepDownloading is stored as isBeingPreparedForPresentation. The byte counts are
                // copied straight from the presenter.
                this@BookDownload.editionLoadingState = BooksEdition.LoadingState(
                    progress = fraction,
                    downloadedBytes = totalBytesWritten,
                    expectedTotalBytes = totalBytesExpectedToWrite,
                    isBeingPreparedForPresentation = keepDownloading,
                )
                listener.onDownloadProgress()
            }

            // cancel() already clears the handle and state, so nothing is left to reset here.
            override fun editionDownloadCanceled(edition: Edition) {
                // Nothing to do here
            }

            override fun editionWillStartDownload(edition: Edition) {
                // The listener is notified before the placeholder state below is set. That
                // placeholder, with zero byte counts, is replaced by the first progress callback.
                listener.onDownloadDidStart(edition)
                this@BookDownload.editionLoadingState = BooksEdition.LoadingState(
                    progress = -1f,
                    downloadedBytes = 0L,
                    expectedTotalBytes = 0L,
                    isBeingPreparedForPresentation = false,
                )
            }
        })
    }

    private fun downloadEpub3(
        guid: Guid,
        downloadInfo: DownloadInfo,
        epub3Metadata: Epub3Metadata,
        epub3Library: Epub3Library,
        listener: Listener,
    ) {
        // Runs on the main scope. The events collector below is launched into this same coroutine
        // scope, so it lives as long as that scope does.
        Scopes.main.launchWithOuterScope {
            // Falls back to default settings when the download info carries none.
            val epub3BookSettings = downloadInfo.epub3Settings ?: Epub3BookSettings()
            val session = epub3Library.download(
                guid = guid,
                token = null,
                metadata = epub3Metadata,
                settings = epub3BookSettings,
            )

            // When the library returns no session, the result is reported as BookDownloadFailed,
            // and neither downloadingEpub3 nor epub3LoadingState is touched.
            if (session == null) {
                listener.onDownloadFailed(FailureReason.BookDownloadFailed())
                return@launchWithOuterScope
            }

            // The session is stored before collection starts, so cancel() can reach it while
            // events are still pending.
            this@BookDownload.downloadingEpub3 = session
            session
                .events
                .onEach { event ->
                    when (event) {
                        is Epub3DownloadEvent.Progress -> {
                            this@BookDownload.epub3LoadingState = Epub3LoadingState(
                                totalBytesDownloaded = event.downloadedBytes,
                                totalExpectedByteLength = event.expectedTotalBytes,
                            )
                            listener.onDownloadProgress()
                        }
                        is Epub3DownloadEvent.Completed -> {
                            // On completion or failure, the session and progress state are cleared
                            // first, so that the listener sees no active download.
                            this@BookDownload.downloadingEpub3 = null
                            this@BookDownload.epub3LoadingState = null
                            listener.onDownloadCompleted()
                        }
                        is Epub3DownloadEvent.Failed -> {
                            this@BookDownload.downloadingEpub3 = null
                            this@BookDownload.epub3LoadingState = null
                            listener.onDownloadFailed(FailureReason.BookDownloadFailed())
                        }
                    }
                }
                .launchIn(this)
        }
    }

    /**
     * A replacement happens only when the local item has a non-null version that differs from the
     * one in the download info. For example, a local version of 3 against 4 is replaced, while a
     * null local version never is. The listener must return an Audiobook, because any other value,
     * null included, makes the cast throw.
     */
    private fun updateAudiobookIfNeeded(audiobook: Audiobook, downloadInfo: DownloadInfo, listener: Listener): Audiobook? {
        return if (audiobook.version?.let { it != downloadInfo.version } == true) {
            Log.debug { "Audiobook '${audiobook.guid}' updated, replacing" }
            listener.onVersionUpdated(audiobook) as Audiobook
        } else null
    }

    /**
     * Dispatches on the class's metadata property, not on a parameter. BookMetadata fetches info
     * by guid, while the two podcast metadata types use the podcast info request, and anything
     * else fails with FailureReason.Other.
     */
    private fun startDownloadingAudiobook(guid: Guid, kind: MediaKind, audiobook: Audiobook, listener: Listener) {
        listener.onDownloadWillStart()

        when (metadata) {
            is BookMetadata -> startDownloadingAudiobookWithInfoDownload(guid, kind, audiobook, listener)
            is PodcastEpisode, is PodcastSeriesMetadata -> startDownloadingPodcast(metadata, guid, audiobook, listener)
            else -> {
                Log.error { "Unknown metadata type" }
                listener.onDownloadFailed(FailureReason.Other())
            }
        }
    }

    /**
     * Turns the audio items into track metadata, subscribes to the audiobook's events, creates the
     * on-disk metadata when needed, and then starts or resumes the transfer. The transfer is
     * started here only in full-download mode.
     */
    private fun startDownloadingAudiobook(audiobook: Audiobook, guid: Guid, downloadInfo: DownloadInfo, source: String?, listener: Listener) {
        val audioItems = downloadInfo.audioItems
        if (!audioItems.isNullOrEmpty()) {
            // Items without a track guid or an audio asset are dropped here. The size comparison
            // below then turns any drop into a failure.
            val itemMetadata = audioItems.mapNotNull { audioItem ->
                val trackGuid = audioItem.guid
                val audioAsset = audioItem.audioAsset
                if (trackGuid != null && audioAsset != null) {
                    ItemMetadata(
                        audioItem.title,
                        audioItem.artist,
                        trackGuid,
                        coverImageUrl(downloadInfo, audioItem, trackGuid),
                        audioAsset,
                    )
                } else {
                    null
                }
            }

            // For example, five received items with one missing its asset give "4 valid items vs 5
            // received". The lambda reports the failure, and the method returns whenever assert_
            // yields false.
            if (!RAssert.INSTANCE.assert_(itemMetadata.size == audioItems.size) {
                val errorMessage =
                    "Item metadata size mismatch: ${itemMetadata.size} valid items vs ${audioItems.size} received"

                listener.onDownloadFailed(FailureReason.MissingMetadata(errorMessage))
            }) return

            // Albums and playlists credit the artist, while books and podcasts credit the author.
            // A null value becomes an empty string.
            val author = when (downloadInfo.kind) {
                MediaKind.ALBUM, MediaKind.PLAYLIST -> downloadInfo.artist
                MediaKind.BOOK, MediaKind.PODCAST -> downloadInfo.author
            }.orEmpty()

            // The subscription is made before metadata is created and the transfer is started, so
            // any events those calls emit are observed.
            audiobookDisposable = audiobook
                .events
                .subscribe { event ->
                    when (event) {
                        is Audiobook.Event.DiskStateChanged -> Log.verbose { "Disk state changed: ${audiobook.diskState}" }
                        is Audiobook.Event.PresentationStateChanged -> {
                            Log.verbose { "Presentation state changed: ${audiobook.presentationState}" }
                            listener.onChangedPresentationState()

                            // In partial mode, completion means the audiobook has become
                            // presentable, because no full transfer is started below.
                            if (!downloadFullAudiobook && audiobook.presentationState == Audiobook.PresentationState.PRESENTABLE) {
                                listener.onDownloadCompleted()
                            }
                        }
                        is Audiobook.Event.LoadingStateChanged -> {
                            Log.verbose { "Loading state changed: ${audiobook.loadingState}" }
                            listener.onDownloadProgress()
                        }
                        is Audiobook.Event.LoadingSucceeded -> {
                            Log.verbose { "Loading succeeded" }
                            listener.onDownloadCompleted()
                        }
                        is Audiobook.Event.LoadingStopped -> {
                            Log.verbose { "Loading stopped" }
                            listener.onDownloadStopped()
                        }
                        is Audiobook.Event.LoadingFailed -> {
                            Log.error(event.error)
                            listener.onDownloadFailed(FailureReason.BookDownloadFailed())
                        }
                    }
                }

            // Metadata is written only for a freshly CREATED audiobook. In any other disk state,
            // the existing metadata counts as set.
            val successfullySetMetadata =
                if (audiobook.diskState == Audiobook.DiskState.CREATED) {
                    audiobook.createMetadata(
                        itemMetadata,
                        downloadInfo.version,
                        downloadInfo.title,
                        author,
                        downloadInfo.audioCoverUrl,
                        downloadInfo.trackStoreKind,
                    )
                } else {
                    true
                }

            if (!RAssert.INSTANCE.assert_(successfullySetMetadata) {
                listener.onDownloadFailed(FailureReason.BookDownloadFailed())
            }) return

            // After metadata has been created, the audiobook must have left the CREATED state
            // before any transfer may start.
            if (!RAssert.INSTANCE.assert_(audiobook.diskState != Audiobook.DiskState.CREATED) {
                listener.onDownloadFailed(FailureReason.BookDownloadFailed())
            }) return

            // A partial-mode download stops here. Its completion comes from the presentation-state
            // event handled above.
            if (downloadFullAudiobook) {
                when (audiobook.diskState) {
                    // source is forwarded from the info download both when starting a new transfer
                    // and when resuming a partial one.
                    Audiobook.DiskState.UNDOWNLOADED -> audiobook.startDownload(source)

                    Audiobook.DiskState.PARTIALLY_DOWNLOADED -> audiobook.continueDownload(source)

                    // Nothing is left to fetch, so completion is reported at once.
                    Audiobook.DiskState.DOWNLOADED -> {
                        Log.warn { "Book $guid already downloaded" }
                        listener.onDownloadCompleted()
                    }

                    Audiobook.DiskState.CREATED -> {
                        Log.warn { "Expected `UNDOWNLOADED`!" }
                        listener.onDownloadFailed(FailureReason.BookDownloadFailed())
                    }
                }
            }
        } else {
            // A null or empty audioItems list fails with MissingMetadata, before any subscription
            // is made.
            val errorMessage = "No audio items received"
            listener.onDownloadFailed(FailureReason.MissingMetadata(errorMessage))
        }
    }

    /**
     * Books get no per-track cover. Albums and podcasts prefer the item's own cover and fall back
     * to the item-wide audio cover. Playlists ask the cover info provider for each track's guid.
     */
    private fun coverImageUrl(downloadInfo: DownloadInfo, audioItem: AudioItem, trackGuid: Guid): URL? {
        return when (downloadInfo.kind) {
            MediaKind.BOOK -> null
            MediaKind.ALBUM, MediaKind.PODCAST -> audioItem.coverUrl ?: downloadInfo.audioCoverUrl
            MediaKind.PLAYLIST -> {
                downloadRequirements.coverInfoProvider.coverInfoForTrack(trackGuid).url
            }
        }
    }

    /**
     * Same version rule as for audiobooks. The listener must return a Book, or the cast throws.
     */
    private fun updateEpubIfNeeded(book: Book, downloadInfo: DownloadInfo, listener: Listener): Book? {
        return if (book.version?.let { it != downloadInfo.version } == true) {
            Log.debug { "Epub '${book.guid}' updated, replacing" }
            listener.onVersionUpdated(book) as Book
        } else null
    }

    /**
     * The key, IV and URL must all be present. Otherwise the download fails with MissingMetadata
     * before any listener is set on the book.
     */
    private fun startDownloadingEpub(book: Book, guid: Guid, downloadInfo: DownloadInfo, listener: Listener) {
        if (downloadInfo.epubKey != null &&
            downloadInfo.epubIv != null &&
            downloadInfo.epubUrl != null
        ) {
            // Relays the book's state changes to this class's listener. Disk-state changes are
            // only logged.
            book.setListener(object : Book.Listener {
                override fun onChangedDiskState() {
                    Log.verbose { book.diskState.toString() }
                }

                override fun onChangedLoadingState() {
                    Log.verbose { book.loadingState.toString() }
                    listener.onDownloadProgress()
                }

                override fun onChangedPresentationState() {
                    Log.verbose { book.presentationState.toString() }
                    listener.onChangedPresentationState()
                }

                override fun onFailedLoading(e: Exception) {
                    Log.error(e)
                    listener.onDownloadFailed(FailureReason.BookDownloadFailed())
                }

                override fun onStoppedLoading() {
                    Log.verbose { "" }
                    listener.onDownloadStopped()
                }

                override fun onSucceededLoading() {
                    Log.verbose { "" }
                    listener.onDownloadCompleted()
                }
            })

            // A fresh download passes the URL, version, key and IV, while resuming needs only the
            // key and IV.
            when (book.diskState) {
                Book.DiskState.UNDOWNLOADED -> {
                    book.startDownload(
                        downloadInfo.epubUrl,
                        downloadInfo.version,
                        downloadInfo.epubKey,
                        downloadInfo.epubIv,
                    )
                }
                Book.DiskState.PARTIALLY_DOWNLOADED -> {
                    book.continueDownload(downloadInfo.epubKey, downloadInfo.epubIv)
                }
                Book.DiskState.DOWNLOADED -> {
                    Log.warn { "Book $guid already downloaded" }
                    listener.onDownloadCompleted()
                }
            }
        } else {
            listener.onDownloadFailed(FailureReason.MissingMetadata("Missing key and/or iv"))
        }
    }

    /**
     * Uses the editions property, not a parameter. When it is null, the download fails with Other
     * before onDownloadWillStart is sent.
     */
    private fun startDownloadingEdition(guid: Guid, edition: BooksEdition, listener: Listener) {
        val editions = editions
        if (editions == null) {
            listener.onDownloadFailed(FailureReason.Other())
            return
        }

        listener.onDownloadWillStart()

        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)

        // The downloaded check comes from the editions provider and is passed to the info request
        // as well as used below.
        val isDownloaded = editions.downloadedEditionsProvider.isEditionDownloaded(edition.uuid)
        downloadInfoDownload
            .downloadInfoForGuid(guid, kind, metadata.isFreelyAvailable, isDownloaded)
            .subscribeBy(
                onError = { error -> checkErrorAndNotifyListener(error, listener) },
                onSuccess = {
                    if (isCancelled) {
                        return@subscribeBy
                    }

                    if (isDownloaded) {
                        listener.onDownloadCompleted()
                        return@subscribeBy
                    }

                    editions.editionProvider.edition(edition.uuid) { localEdition ->
                        if (localEdition == null) {
                            editions.updateFeed { _ ->
                                editions.editionProvider.edition(edition.uuid) { localEditionAgain ->
                                    startDownloadingEditionDownload(
                                        editions = editions,
                                        listener = listener,
                                        localEdition = localEditionAgain,
                                    )
                                }
                            }
                        } else {
                            startDownloadingEditionDownload(
                                editions = editions,
                                listener = listener,
                                localEdition = localEdition,
                            )
                        }
                    }
                },
            )
    }

    /**
     * Reached from nested asynchronous callbacks, so it checks the cancel flag again before
     * starting anything.
     */
    private fun startDownloadingEditionDownload(
        editions: Editions,
        listener: Listener,
        localEdition: Edition?,
    ) {
        if (isCancelled) {
            return
        }

        // A missing edition and a null handle from the presenter are reported with the same
        // MissingMetadata message.
        if (localEdition == null) {
            listener.onDownloadFailed(FailureReason.MissingMetadata("Edition not found or already downloaded"))
            return
        }

        val downloadingEdition = downloadEdition(editions = editions, edition = localEdition, listener = listener)
        if (downloadingEdition != null) {
            // The handle is stored only when the presenter returned one, so cancel() has something
            // to stop.
            this.downloadingEdition = downloadingEdition
        } else {
            listener.onDownloadFailed(FailureReason.MissingMetadata("Edition not found or already downloaded"))
        }
    }

    private fun startDownloadingEpub(guid: Guid, kind: MediaKind, book: Book, listener: Listener) {
        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)

        // Whether the book is downloaded is read before the request, and that snapshot decides the
        // outcome below.
        val isDownloaded = book.diskState == Book.DiskState.DOWNLOADED
        downloadInfoDownload
            .downloadInfoForGuid(guid, kind, metadata.isFreelyAvailable, isDownloaded)
            .subscribeBy(
                onError = { error -> checkErrorAndNotifyListener(error, listener) },
                onSuccess = { (downloadInfo) ->
                    if (isCancelled) {
                        return@subscribeBy
                    }

                    var localBook = book
                    val updatedEpub = updateEpubIfNeeded(book, downloadInfo, listener)
                    if (updatedEpub != null) {
                        localBook = updatedEpub
                        epub = updatedEpub
                    }

                    if (isDownloaded && updatedEpub == null) {
                        listener.onDownloadCompleted()
                    } else {
                        listener.onDownloadDidStart(localBook)
                        startDownloadingEpub(localBook, guid, downloadInfo, listener)
                    }
                },
            )

        // Sent after the info request has been subscribed, whereas the edition path sends it
        // before the request.
        listener.onDownloadWillStart()
    }

    /**
     * onDownloadWillStart has already been sent by the dispatching method, so this path starts
     * directly with the info request.
     */
    private fun startDownloadingAudiobookWithInfoDownload(guid: Guid, kind: MediaKind, audiobook: Audiobook, listener: Listener) {
        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)

        // In full mode, "downloaded" means every file is on disk. In partial mode it means the
        // audiobook is presentable, so a presentable but partial audiobook counts as done there.
        val isDownloaded = when {
            downloadFullAudiobook -> audiobook.diskState == Audiobook.DiskState.DOWNLOADED
            else -> audiobook.presentationState == Audiobook.PresentationState.PRESENTABLE
        }
        downloadInfoDownload
            .downloadInfoForGuid(guid, kind, metadata.isFreelyAvailable, isDownloaded)
            .subscribeBy(
                onError = { error -> checkErrorAndNotifyListener(error, listener) },
                onSuccess = { (downloadInfo, source) ->
                    if (isCancelled) {
                        return@subscribeBy
                    }

                    var localAudiobook = audiobook
                    val updatedAudiobook = updateAudiobookIfNeeded(audiobook, downloadInfo, listener)
                    if (updatedAudiobook != null) {
                        localAudiobook = updatedAudiobook
                        // The replacement is stored in the audiobook property, so cancel() stops
                        // the new instance.
                        this.audiobook = updatedAudiobook
                    }

                    if (isDownloaded && updatedAudiobook == null) {
                        listener.onDownloadCompleted()
                    } else {
                        listener.onDownloadDidStart(localAudiobook)
                        startDownloadingAudiobook(localAudiobook, guid, downloadInfo, source, listener)
                    }
                },
            )
    }

    /**
     * onDownloadDidStart is sent before any info is fetched. This path fetches info from the
     * podcast metadata and makes no version comparison.
     */
    private fun startDownloadingPodcast(metadata: Metadata, guid: Guid, audiobook: Audiobook, listener: Listener) {
        listener.onDownloadDidStart(audiobook)

        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)
        val isDownloaded = when {
            downloadFullAudiobook -> audiobook.diskState == Audiobook.DiskState.DOWNLOADED
            else -> audiobook.presentationState == Audiobook.PresentationState.PRESENTABLE
        }
        downloadInfoDownload
            .downloadInfoForPodcast(metadata)
            .subscribeBy(
                onError = { error -> checkErrorAndNotifyListener(error, listener) },
                onSuccess = { (downloadInfo, source) ->
                    if (isCancelled) {
                        return@subscribeBy
                    }

                    if (isDownloaded) {
                        listener.onDownloadCompleted()
                    } else {
                        startDownloadingAudiobook(audiobook, guid, downloadInfo, source, listener)
                    }
                },
            )
    }

    /**
     * The downloaded check reads the epub3Library property rather than the parameter. cancel()
     * sets that property to null, which makes the check false afterwards.
     */
    private fun startDownloadingEpub3(guid: Guid, kind: MediaKind, epub3Library: Epub3Library, listener: Listener) {
        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)
        val existingEpub = this.epub3Library?.books?.get(guid)
        val isDownloaded = existingEpub != null

        downloadInfoDownload
            .downloadInfoForGuid(guid, kind, metadata.isFreelyAvailable, isDownloaded)
            .subscribeBy(
                onError = { error -> checkErrorAndNotifyListener(error, listener) },
                onSuccess = { (downloadInfo) ->
                    if (isCancelled) {
                        return@subscribeBy
                    }

                    val epub3Metadata = downloadInfo.epub3Metadata
                    if (epub3Metadata == null) {
                        listener.onDownloadFailed(FailureReason.MissingMetadata("Missing epub3 metadata"))
                        return@subscribeBy
                    }

                    val needsUpdate = epub3Library.needsUpdate(guid, epub3Metadata)
                    if (needsUpdate) {
                        listener.onVersionUpdated(Unit)
                    }

                    if (isDownloaded && !needsUpdate) {
                        downloadInfo.epub3Settings?.let { settings ->
                            epub3Library.updateSettings(guid, settings)
                        }
                        listener.onDownloadCompleted()
                    } else {
                        // Unit stands in for the started item, because epub3 downloads expose no
                        // item object here.
                        listener.onDownloadDidStart(Unit)
                        downloadEpub3(guid, downloadInfo, epub3Metadata, epub3Library, listener)
                    }
                },
            )

        // Like the EPUB path, this is sent only after the info request has been subscribed.
        listener.onDownloadWillStart()
    }

    public fun cancel() {
        // The flag is set first, so callbacks already in flight see it even if stopping a transfer
        // below triggers them.
        isCancelled = true
        // A book or audiobook is stopped only while it has a loading state. Ones that are idle are
        // left alone.
        epub?.let { book ->
            if (book.loadingState != null) {
                book.stopLoading()
            }
        }
        audiobook?.let { audiobook ->
            if (audiobook.loadingState != null) {
                // Stops the transfer, keeping the files already downloaded, and leaves playback running.
                audiobook.stopLoading(stopPlayback = false)
            }
        }

        // The edition and epub3 handles are cancelled and cleared, along with their progress
        // state. The presenter's cancel callback is a no-op, so this is the only reset.
        downloadingEdition?.cancel()
        downloadingEdition = null
        editionLoadingState = null

        downloadingEpub3?.cancel()
        downloadingEpub3 = null
        epub3LoadingState = null
        // Dropping the library means a later startDownload skips the epub3 path entirely.
        epub3Library = null
    }

    /**
     * Releases only the audiobook event subscription. It does not stop any transfer, which is what
     * cancel() is for.
     */
    public fun dispose() {
        audiobookDisposable?.dispose()
    }

    /**
     * Starts a path for each non-null source, in the order epub, audiobook, edition, epub3. The
     * edition path also needs editions, and without it the download fails inside that path.
     */
    public fun startDownload() {
        epub?.let { epub ->
            startDownloadingEpub(guid, kind, epub, listener)
        }
        audiobook?.let { audiobook ->
            startDownloadingAudiobook(guid, kind, audiobook, listener)
        }
        edition?.let { edition ->
            startDownloadingEdition(guid, edition, listener)
        }
        epub3Library?.let { epub3Library ->
            startDownloadingEpub3(guid, kind, epub3Library, listener)
        }
    }

    /**
     * Shared by every BookDownloadInfoDownload this class creates. The cover info provider is also
     * used to resolve playlist track covers.
     */
    public data class DownloadRequirements(
        val urlProvider: BookLibraryUrlProvider,
        val downloadQueue: IUrlDownloadQueue,
        val tokenProvider: TokenProvider,
        val coverInfoProvider: CoverInfoProvider,
    )

    /**
     * Receives all outcomes from every path. Failures after cancel() are suppressed only on the
     * info-request paths, not in the transfer callbacks.
     */
    public interface Listener {
        public fun onChangedPresentationState()
        public fun onDownloadCompleted()
        /**
         * Receives the Edition, Book or Audiobook being downloaded, or Unit for epub3.
         */
        public fun onDownloadDidStart(item: Any)
        public fun onDownloadFailed(reason: FailureReason)
        public fun onDownloadProgress()
        public fun onDownloadStopped()
        public fun onDownloadWillStart()
        /**
         * For a Book or an Audiobook, the return value must be the replacement of the same type.
         * For epub3, Unit is passed and the result is ignored.
         */
        public fun onVersionUpdated(item: Any): Any?
    }
}
