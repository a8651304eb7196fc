/*
 * Holds one album's tracks and album record, builds its table of contents (TOC), and drives the
 * album's download through the track store, reporting changes as events. Metadata comes in through
 * createMetadata or updateMetadata (updateTracksFromMetadata feeds podcast series into the
 * latter). These build Album and Track objects, save them through trackStore and request cover
 * images. generateToc turns the tracks into entries, may shuffle them, applies the album's
 * playback settings and caches the result in latestToc. generateTocAndUpdateListeners pushes that
 * result to tocUpdate subscribers, and the download progress subscription updates the loading
 * state and emits events. invalidate() completes both streams, disposes subscriptions, cancels the
 * coroutine scope and the album download, and several methods then assert and return early.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.Intent
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.booklibraryui.settings.SettingsFilter
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A null track list from the caller becomes an empty list, and album stays null until metadata is
 * created or updated. Until then, generateToc fails and startDownload refuses to run.
 */
class Audiobook(
        val guid: Guid,
        tracks: List<Track>?,
        internal var album: Album?,
        private val trackStore: TrackStore,
        private val coverImageStore: CoverImageStore) {

    /**
     * Emitted on events by the post* helpers. Only LoadingFailed carries data: the error that
     * ended the download.
     */
    sealed class Event {
        object LoadingStateChanged : Event()
        object DiskStateChanged : Event()
        object PresentationStateChanged : Event()
        object LoadingSucceeded : Event()
        object LoadingStopped : Event()
        data class LoadingFailed(val error: Throwable) : Event()
    }

    private val eventPublisher = PublishSubject.create<Event>()

    val events: Observable<Event> = eventPublisher

    /**
     * Replaced only by createMetadata and updateMetadata, which store whatever
     * trackStore.setTracks returns rather than the freshly generated list.
     */
    var tracks: List<Track> = tracks.orEmpty()
        private set

    /**
     * Completed in invalidate, which ends tocUpdate for every subscriber.
     */
    private val tocUpdateSubject = PublishSubject.create<TocUpdate>()

    private val playbackSettingsStore = Provider.albumPlaybackSettingsStore
    private val readBooksListStore = Provider.readBooksListStore

    private val disposeBag = CompositeDisposable()

    /**
     * startIndex is matched against TocEntry.originalTrackIndex, the position in tracks. When
     * startIndex is null, generateToc moves the currently playing entry to the front instead.
     */
    data class ShuffleInfo(val startIndex: Int? = null)

    /**
     * Bound to the main dispatcher, so the flow collectors started in init run there. invalidate
     * cancels this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        scope.launchWithOuterScope {
            // If the settings store has no value yet, neither of the two subscriptions below is
            // created for this instance.
            val store = playbackSettingsStore.valueOrNull()
                ?: return@launchWithOuterScope

            // Regenerate TOC whenever the playback settings of this album change
            store.updateFlow
                .filter { guid ->
                    guid == this@Audiobook.guid
                }
                .onEach {
                    generateTocAndUpdateListeners()
                }
                .launchIn(scope)

            // Regenerate TOC when read books list changes if we are showing only
            // unplayed or played podcast episodes
            val readBooksListSubject = readBooksListStore.value().value?.didChange
            // The read-books subscription exists only if the list store already holds a value when
            // init runs.
            if (readBooksListSubject != null) {
                val didChange = readBooksListSubject
                        .filter {
                            // The settings are read on every emission, so a later change to
                            // episodeVisibility takes effect without resubscribing. kind is null
                            // while album is null, and the filter then rejects the emission.
                            val episodeVisibility = store.get(guid).episodeVisibility
                            kind == Kind.PODCAST &&
                                (episodeVisibility == AlbumPlaybackSettings.EpisodeVisibility.Played ||
                                    episodeVisibility == AlbumPlaybackSettings.EpisodeVisibility.Unplayed)
                        }
                // Kept in disposeBag so that invalidate can stop it.
                didChange
                    .subscribeBy { generateTocAndUpdateListeners() }
                    .disposeIn(disposeBag)
            }
        }
    }

    /**
     * Looked up on every access. When it is null, track lookups through it yield null, so no track
     * counts as downloaded or offline-available.
     */
    private val library: AudiobookLibrary?
        get() = Provider.audiobookLibrary.get()

    /**
     * A non-null value marks a download subscription in progress. createMetadata, continueDownload
     * and stopLoading check it as a guard, and the doFinally in startOrContinueDownload clears it.
     */
    private var progressDisposable: Disposable? = null

    private var _loadingState: LoadingState? = null

    /**
     * Set only by invalidate and never reset.
     */
    private var isInvalidated: Boolean = false

    /**
     * Updated as a side effect of reading diskState whenever tracks is non-empty.
     * updateStatesDueToDownloadProgress compares against it to detect transitions.
     */
    private var lastKnownDiskState: DiskState = DiskState.CREATED

    /**
     * Written by every generateToc call. playbackInfoAtPosition reads it to compute offsets.
     */
    internal var latestToc: Toc? = null
        private set

    private fun fetchTrackCoverImages(trackList: List<Track>) {
        // URLs are de-duplicated, so tracks that share a cover trigger one fetch. When no track
        // has a cover URL, nothing is requested.
        trackList.mapNotNull { it.coverImageUrl }.distinct().takeIf { it.isNotEmpty() }?.let { imageUrls ->
            val imageObservables = imageUrls.map { coverImageStore.fetchCoverImage(it) }
            // zip waits for every fetch. The resulting file list is used only for a debug log of
            // how many images arrived.
            Single.zip(imageObservables) { it.map { file -> file.unsafeCast<File>() } }.subscribeBy(onSuccess = { images ->
                Log.debug("Fetched ${images.size} images")
            })
        }
    }

    /**
     * Builds one Track per item, all pointing back to this audiobook's guid, plus an Album whose
     * trackGuids keep the item order. A single item without a guid makes the whole call return
     * null, so no partial album is produced.
     */
    private fun generateMetadata(
        items: List<ItemMetadata>, archiveVersion: Int, title: String, artist: String, coverImageUrl: URL?, kind: Kind
    ): Pair<Album, List<Track>>? {
        val trackList = mutableListOf<Track>()

        for (item in items) {
            val guid = item.guid ?: run {
                Log.error { "No track GUID: $item" }
                return null
            }

            val duration = item.duration
            val byteLength = item.byteLength

            val newTitle = item.title.ifNotNullOrBlank()
            // When ifNotNullOrBlank yields null for the item's artist, the album-level artist is
            // used.
            val newArtist = item.artist.ifNotNullOrBlank() ?: artist

            val trackAlbumGuids = setOf(this.guid)
            trackList.add(
                Track(
                    guid = guid,
                    title = newTitle,
                    artist = newArtist,
                    byteLength = byteLength,
                    duration = duration,
                    kind = kind,
                    version = archiveVersion,
                    coverImageUrl = item.coverImageUrl,
                    baseAlbumGuids = trackAlbumGuids,
                    audioAsset = item.audioAsset
                )
            )
        }

        val album =
            Album(
                this.guid,
                artist,
                title,
                kind = kind,
                coverImageUrl = coverImageUrl,
                archiveVersion = archiveVersion,
                trackGuids = trackList.map { it.guid }
            )

        return album to trackList
    }

    /**
     * index starts as the position in tracks; generateToc renumbers it after filtering, while
     * originalTrackIndex keeps the position. Offline availability is read from the library's track
     * store rather than the constructor's trackStore.
     */
    private fun generateTocEntries(tracks: List<Track>): List<TocEntry> {
        return tracks.mapIndexed { trackIndex, track ->
            TocEntry(
                duration = track.duration,
                title = track.title,
                artist = track.artist,
                index = trackIndex, // will be replaced later
                originalTrackIndex = trackIndex,
                guid = track.guid,
                coverImageFile = track.coverImageUrl?.let { coverImageStore.coverImageFile(it) },
                coverImageUrl = track.coverImageUrl,
                isAvailableOffline = this.library?.trackStore?.state(track.guid) == TrackState.Downloaded
            )
        }
    }

    /**
     * Returns null when there is no library or no player exists for this audiobook, so shuffling
     * then keeps the shuffled order as is.
     */
    private fun currentlyPlayingTocEntry(): TocEntry? {
        val audiobookLibrary = library ?: return null
        if (!audiobookLibrary.hasAudiobookPlayer(this)) return null
        return audiobookLibrary.audiobookPlayer(this)?.currentTocEntry
    }

    /**
     * Generates a TOC for an audiobook.
     */
    internal fun generateToc(shuffleInfo: ShuffleInfo? = null): Toc {
        // Throws if called before metadata has set album. loadState and every TOC rebuild depend
        // on this.
        val album = requireNotNull(album)
        // Falls back to default settings when the store is absent or holds nothing for this guid.
        val settings = playbackSettingsStore.get()?.get(guid) ?: AlbumPlaybackSettings()

        val tocEntriesBeforeFilters = this.generateTocEntries(this.tracks).let { tocEntries ->
            when (shuffleInfo) {
                null -> tocEntries
                else -> {
                    // Shuffles first, then pulls one entry to the front. For example, a shuffled
                    // order of original indices [3,0,2,1] with startIndex 2 finds entryIndex 2 and
                    // becomes [2,3,0,1].
                    tocEntries
                        .toMutableList()
                        .apply { shuffle() }
                        .toMutableList().also { shuffledList ->
                            if (shuffleInfo.startIndex != null) {
                                val entryIndex = shuffledList.indexOfFirst { it.originalTrackIndex == shuffleInfo.startIndex }
                                // The check skips both an entry already at the front (0) and a
                                // missing entry (-1).
                                if (entryIndex > 0) {
                                    shuffledList.add(0, shuffledList.removeAt(entryIndex))
                                }
                            } else {
                                // If no start index was provided, move the currently playing track to the top
                                val currentlyPlaying = currentlyPlayingTocEntry()
                                if (currentlyPlaying != null) {
                                    val entryIndex = shuffledList.indexOfFirst { it.guid == currentlyPlaying.guid }
                                    if (entryIndex > 0) {
                                        shuffledList.add(0, shuffledList.removeAt(entryIndex))
                                    }
                                }
                            }
                        }
                }
            }
        }
        // Only podcasts get the filter that exposes each entry's guid and download state, so
        // visibility settings can keep or drop episodes. Download state here comes from the
        // constructor's trackStore.
        val trackGuidSettingsFilter = if (album.kind == Kind.PODCAST) {
            SettingsFilter<TocEntry>(
                trackGuid = { tocEntry -> tocEntry.guid },
                isDownloaded = { tocEntry ->
                    trackStore.state(tocEntry.guid) == TrackState.Downloaded
                }
            )
        } else {
            null
        }

        // Indices are renumbered so they stay contiguous after filtering. If five entries lose the
        // ones at positions 1 and 3, the rest get indices 0, 1 and 2, while originalTrackIndex
        // keeps 0, 2 and 4.
        val tocEntries = settings.applySettings(tocEntriesBeforeFilters, trackGuidSettingsFilter).mapIndexed { newIndex, oldEntry ->
            oldEntry.copy(index = newIndex)
        }

        // The result is also cached in latestToc. isMusic is true only for Kind.MUSIC.
        return Toc(
            guidString = guid.toString(),
            coverImageFile = album.coverImageUrl?.let { coverImageStore.coverImageFile(it) },
            coverImageUrl = album.coverImageUrl,
            info = AudiobookInfo(
                    title = album.title,
                    author = album.artist,
                    isMusic = album.kind == Kind.MUSIC),
            entries = tocEntries
        ).also { latestToc = it }
    }

    /**
     * A data class, so two updates holding equal values count as equal, and distinctUntilChanged
     * below drops an update identical to the previous one.
     */
    data class TocUpdate(val toc: Toc, val metadata: PlaybackMetadata?)

    internal val tocUpdate: Observable<TocUpdate> = tocUpdateSubject.distinctUntilChanged()

    /**
     * True only for music albums whose existing player reports shuffling. Without a library or a
     * player it is false.
     */
    private val isShuffleEnabled: Boolean
        get() {
            if (kind != Kind.MUSIC) {
                return false
            }

            val audiobookLibrary = this.library ?: return false
            if (!audiobookLibrary.hasAudiobookPlayer(this)) return false
            val mediaPlayer = audiobookLibrary.audiobookPlayer(this)
            return mediaPlayer?.isShuffled == true
        }

    fun generateTocAndUpdateListeners(metadata: PlaybackMetadata? = null, shuffleInfo: ShuffleInfo? = null) {
        // An explicit shuffleInfo wins. Otherwise an active shuffle yields an empty ShuffleInfo,
        // which reshuffles and puts the playing track first, and with no shuffle the tracks keep
        // their order.
        val toc = generateToc(shuffleInfo ?: if (isShuffleEnabled) ShuffleInfo() else null)
        tocUpdateSubject.onNext(TocUpdate(toc = toc, metadata = metadata))
    }

    enum class DiskState {
        CREATED, UNDOWNLOADED, PARTIALLY_DOWNLOADED, DOWNLOADED
    }

    val diskState: DiskState
        get() = when {
            tracks.isEmpty() -> DiskState.CREATED
            tracks.all { library?.trackStore?.state(it.guid) is TrackState.Downloaded } -> DiskState.DOWNLOADED.also { lastKnownDiskState = it }
            tracks.any { library?.trackStore?.state(it.guid) is TrackState.Downloaded } -> DiskState.PARTIALLY_DOWNLOADED.also { lastKnownDiskState = it }
            else -> DiskState.UNDOWNLOADED.also { lastKnownDiskState = it }
        }

    internal val kind: Kind?
        get() = album?.kind

    data class LoadingState(val totalBytesDownloaded: Long, val totalExpectedByteLength: Long)

    val loadingState: LoadingState?
        get() = if (isInvalidated) null.also { RAssert.INSTANCE.assert_(!isInvalidated) { "Audiobook has been invalidated" } } else _loadingState

    enum class PresentationState {
        UNPRESENTABLE, PRESENTABLE
    }

    val presentationState: PresentationState
        get() = when {
            // An invalidated audiobook is unpresentable and raises an assertion. Otherwise it is
            // presentable exactly when it has tracks.
            isInvalidated -> PresentationState.UNPRESENTABLE.also { RAssert.INSTANCE.assert_(!isInvalidated) { "Audiobook has been invalidated" } }
            tracks.isNotEmpty() -> PresentationState.PRESENTABLE
            else -> PresentationState.UNPRESENTABLE
        }

    val version: Int?
        get() {
            return album?.archiveVersion
        }

    /**
     * Returns null unless the audiobook is presentable, so callers must handle a missing intent.
     */
    fun intentForPlayerActivity(context: Context, startPlaybackInfo: PlaybackStartInfo?, playStartPlaybackMetadata: Metadata? = null): Intent? {
        if (presentationState != PresentationState.PRESENTABLE) {
            return null
        }

        val intent = Intent(context, AudiobookPlayerActivity::class.java)
        // The extra key is the property name "guid", so renaming the property changes the key the
        // player activity must read.
        intent.putExtra(::guid.name, guid.toString())

        startPlaybackInfo?.let { intent.putExtra("audio_start_info_key", it) }
        playStartPlaybackMetadata?.let { intent.putExtra("metadata", PlaybackMetadata.from(it)) }

        return intent
    }

    /**
     * Completing the subjects first lets subscribers see termination. Disposing the bag stops the
     * progress and read-books subscriptions, and cancelling the scope stops the settings
     * collector, before the store's album download is cancelled.
     */
    internal fun invalidate() {
        isInvalidated = true
        tocUpdateSubject.onComplete()
        eventPublisher.onComplete()
        disposeBag.dispose()
        scope.cancel()
        library?.trackStore?.cancelAlbumDownload(guid)
    }

    /**
     * Unlike presentationState, this raises no assertion on an invalidated audiobook; it simply
     * returns false.
     */
    val isValid: Boolean
        get() = when {
            isInvalidated -> false
            else -> tracks.isNotEmpty()
        }

    /**
     * Must run off the main thread. It builds the TOC only when at least one track is downloaded,
     * and otherwise leaves latestToc untouched.
     */
    internal fun loadState() {
        Assertions.assertNotMainThread()
        when (diskState) {
            DiskState.PARTIALLY_DOWNLOADED, DiskState.DOWNLOADED -> {
                latestToc = generateToc()
            }
            else -> return // Nothing to do here
        }
    }

    /**
     * Accepted only once, for a valid audiobook with no download running and no tracks yet. Each
     * rejected case asserts and returns false, as does a failure to generate the metadata.
     */
    fun createMetadata(
        items: List<ItemMetadata>,
        archiveVersion: Int,
        title: String,
        artist: String,
        coverImageUrl: URL?,
        trackStoreKind: Kind
    ): Boolean = when {
        isInvalidated -> {
            RAssert.INSTANCE.assert_(!isInvalidated) { "Audiobook has been invalidated" }
            false
        }
        progressDisposable != null -> {
            RAssert.INSTANCE.assert_(progressDisposable == null) { "Download is in progress" }
            false
        }
        diskState != DiskState.CREATED -> {
            RAssert.INSTANCE.assert_(diskState == DiskState.CREATED) { "Metadata has already been created" }
            false
        }
        else -> {
            generateMetadata(items, archiveVersion, title, artist, coverImageUrl, trackStoreKind).let { generated ->
                if (generated == null) {
                    Log.error { "Could not generate metadata." }
                    false
                } else {
                    // Album and tracks are taken from the store's return values, so the stored
                    // versions become the source of truth.
                    album = trackStore.setAlbum(generated.first)
                    tracks = trackStore.setTracks(generated.second)

                    // The presentation-change event is posted once the album cover fetch finishes,
                    // whether it succeeded or failed; a failure is only logged.
                    coverImageUrl?.let { url ->
                        coverImageStore.fetchCoverImage(url).subscribe { _, throwable ->
                            postOnChangedPresentationState()
                            throwable?.let { Log.error(it) }
                        }
                    }

                    fetchTrackCoverImages(tracks)

                    true
                }
            }
        }
    }

    /**
     * Unlike createMetadata, this skips the download and disk-state checks and replaces existing
     * metadata, then rebuilds the TOC with the given playback metadata.
     */
    fun updateMetadata(
        items: List<ItemMetadata>,
        archiveVersion: Int,
        title: String,
        artist: String,
        coverImageUrl: URL?,
        trackStoreKind: Kind,
        playbackMetadata: Metadata
    ): Boolean = when {
        isInvalidated -> {
            RAssert.INSTANCE.assert_(!isInvalidated) { "Audiobook has been invalidated" }
            false
        }
        else -> {
            generateMetadata(items, archiveVersion, title, artist, coverImageUrl, trackStoreKind).let { generated ->
                if (generated == null) {
                    Log.error { "Could not generate metadata." }
                    false
                } else {
                    // Tracks whose guids are missing from the new items are deleted. For example,
                    // current [a,b,c] and new [b,c,d] delete only a.
                    val newTrackGuids = items.mapNotNull { it.guid }
                    val obsoleteTrackIds = tracks
                        .map { it.guid }
                        .filterNot { it in newTrackGuids }

                    trackStore.delete(guid, obsoleteTrackIds)
                    album = trackStore.setAlbum(generated.first)
                    tracks = trackStore.setTracks(generated.second)

                    fetchTrackCoverImages(tracks)
                    generateTocAndUpdateListeners(PlaybackMetadata.from(playbackMetadata))

                    true
                }
            }
        }
    }

    fun updateTracksFromMetadata(metadata: Metadata) {
        when (metadata) {
            is PodcastSeriesMetadata -> {
                // The comparison is order-sensitive, so reordered episodes also count as changed
                // guids.
                val guidsHaveChanged = tracks.map { track -> track.guid } != metadata.episodes.map { episode ->
                    episode.guid
                }
                Log.debug { "Guids have changed: $guidsHaveChanged" }
                DownloadInfo.fromPodcastSeries(metadata)?.let { downloadInfo ->
                    val audioAssetsAreDifferent = if (guidsHaveChanged) {
                        true
                    } else {
                        (tracks.map { track -> track.audioAsset } != downloadInfo.audio?.items?.map { item -> item.audioAsset }).also { changed ->
                            Log.debug { "Audio assets have changed: $changed" }
                        }
                    }
                    val coverUrlsAreDifferent = if (audioAssetsAreDifferent) {
                        true
                    } else {
                        (tracks.map { track -> track.coverImageUrl } != downloadInfo.audio?.items?.map { item -> item.coverUrl ?: downloadInfo.coverUrl }?.takeIf { it.any { it != null } }).also { changed ->
                            Log.debug { "Cover URLs have changed: $changed" }
                        }
                    }
                    val shouldUpdate = guidsHaveChanged || coverUrlsAreDifferent
                    if (shouldUpdate) {
                        Log.debug { "Updating metadata." }
                        // Returning Log.error's result exits updateTracksFromMetadata entirely.
                        val items = downloadInfo.audio?.items
                            ?: return Log.error("No audio items in generated download info.")
                        updateMetadata(
                            items = items.map {
                                ItemMetadata(
                                    title = it.title,
                                    artist = it.artist,
                                    guid = it.guid,
                                    coverImageUrl = it.coverUrl ?: downloadInfo.coverUrl,
                                    audioAsset = it.audioAsset ?: return Log.error("Missing audio asset for '${it.guid}', bailing out.")
                                )
                            },
                            archiveVersion = 1,
                            title = downloadInfo.title,
                            artist = downloadInfo.author ?: album?.artist ?: "",
                            coverImageUrl = metadata.coverUrl,
                            trackStoreKind = downloadInfo.trackStoreKind,
                            playbackMetadata = metadata
                        )
                    } else {
                        Log.debug { "No changes detected in metadata." }
                    }
                }
            }
            else -> {
                // Do nothing for other metadata types.
            }
        }
    }

    /**
     * The state must not be CREATED, and offsets come from latestToc, so fileIndex refers to the
     * TOC order, which may be shuffled or filtered.
     */
    fun playbackInfoAtPosition(position: Position): PositionPlaybackInfo {
        return when (diskState) {
            DiskState.UNDOWNLOADED, DiskState.DOWNLOADED, DiskState.PARTIALLY_DOWNLOADED -> {
                val totalFileOffset = when {
                    // Compute the total millisecond offset for this track.
                    position.fileIndex > 0 -> (latestToc?.entries)?.let { tocEntries ->
                        if (position.fileIndex < tocEntries.size) {
                            // Durations are multiplied by 1000 to match positionInFile's
                            // millisecond unit. For example, entries of 60, 90 and 30 with
                            // fileIndex 2 and positionInFile 5000 give an offset of 150000 and a
                            // total of 155000.
                            tocEntries.take(position.fileIndex).sumOf { it.duration * 1000 }
                        } else {
                            // A fileIndex at or past the entry count, or a missing TOC, yields a
                            // zero offset rather than failing.
                            0
                        }
                    } ?: 0
                    else -> 0
                }.toLong()
                PositionPlaybackAvailable(
                        totalDuration = totalFileOffset + position.positionInFile,
                        trackDuration = position.positionInFile)
            }
            else -> PositionPlaybackNotAvailable
        }
    }

    private fun postOnChangedLoadingState() {
        eventPublisher.onNext(Event.LoadingStateChanged)
    }

    private fun postOnChangedDiskState() {
        eventPublisher.onNext(Event.DiskStateChanged)
    }

    private fun postOnChangedPresentationState() {
        eventPublisher.onNext(Event.PresentationStateChanged)
    }

    private fun postOnStoppedLoading() {
        eventPublisher.onNext(Event.LoadingStopped)
    }

    private fun postOnSucceededLoading() {
        eventPublisher.onNext(Event.LoadingSucceeded)
    }

    private fun postOnFailedLoading(error: Throwable) {
        eventPublisher.onNext(Event.LoadingFailed(error))
    }

    /**
     * Needs metadata first. Unlike continueDownload, it does not check invalidation or a running
     * download before starting.
     */
    fun startDownload(localReference: String?) {
        if (album == null) {
            RAssert.INSTANCE.assert_(album != null) { "Assertion failure - started audiobook download before metadata" }
            return
        }
        startOrContinueDownload(localReference)
    }

    /** Try to continue a previously started download if some tracks are not downloaded yet. */
    fun continueDownload(localReference: String?) {
        // Guards run in order: invalidated, already downloading, then not partially downloaded.
        // Each asserts and returns without starting anything.
        when {
            isInvalidated -> {
                RAssert.INSTANCE.assert_(!isInvalidated) { "Audiobook has been invalidated" }
                return
            }
            progressDisposable != null -> {
                RAssert.INSTANCE.assert_(progressDisposable == null) { "Download is already in progress" }
                return
            }
            diskState != DiskState.PARTIALLY_DOWNLOADED -> {
                RAssert.INSTANCE.assert_(diskState == DiskState.PARTIALLY_DOWNLOADED) { "Audiobook is not partially downloaded" }
                return
            }
            else -> {
                if (album == null) {
                    Log.error("No album, download hasn't been started?")
                    return
                }
                // Album and track covers are requested again before the remaining tracks are
                // queued.
                album?.coverImageUrl?.let(coverImageStore::fetchCoverImage)
                fetchTrackCoverImages(tracks)
                startOrContinueDownload(localReference)
            }
        }
    }

    /**
     * Returns the flag from trackStore.downloadTracks, or false without tracks or album. The
     * progress subscription, the initial loading state and the first event are all set up after
     * the download request.
     */
    private fun startOrContinueDownload(localReference: String?): Boolean {
        if (tracks.isEmpty()) return false

        val albumGuid = album?.guid ?: return false

        // Going through a set removes duplicate guids while keeping their first-seen order.
        val trackIds = tracks.map { it.guid }.toMutableSet().toList()

        val started = trackStore.downloadTracks(albumGuid.toString(), trackIds, localReference)

        // On any termination the loading state is cleared, and progressDisposable is reset so that
        // later downloads pass the in-progress guards.
        val progress = trackStore.progress(trackIds).doFinally {
            // Once the download terminates, get rid of the observable
            _loadingState = null
            progressDisposable?.dispose()
            progressDisposable = null
        }

        progressDisposable = progress.subscribeBy(onError = { error ->
            onDownloadError(error as Exception)
        }, onNext = { next ->
            when (next) {
                is DownloadProgress.Waiting -> {
                }
                is DownloadProgress.TrackDownloaded -> {
                    // Each finished track may change diskState and the entries' offline flags, so
                    // both are refreshed.
                    updateStatesDueToDownloadProgress()
                }
                is DownloadProgress.AllTracksDownloaded -> {
                    _loadingState = null
                    postOnChangedDiskState()
                    postOnChangedLoadingState()
                    postOnSucceededLoading()
                }
                is DownloadProgress.DownloadFailed -> {
                    onDownloadError(next.error)
                }
                is DownloadProgress.Progress -> {
                    // Byte counts come straight from the store's progress, replacing the initial
                    // zero-byte state.
                    _loadingState = LoadingState(next.bytesDownloaded, next.bytesExpected)
                    postOnChangedLoadingState()
                }
            }
        }).also { disposeBag.add(it) }

        // The expected total is the sum of every track's byteLength, with nothing downloaded yet.
        val totalExpectedByteLength = tracks.map { it.byteLength }.sum()
        _loadingState = LoadingState(0, totalExpectedByteLength)
        postOnChangedLoadingState()

        return started
    }

    /**
     * Requires a valid audiobook with a download running; otherwise it only asserts and emits
     * nothing.
     */
    fun stopLoading(stopPlayback: Boolean) {
        when {
            isInvalidated -> {
                RAssert.INSTANCE.assert_(!isInvalidated) { "Audiobook has been invalidated" }
            }
            progressDisposable == null -> {
                RAssert.INSTANCE.assert_(progressDisposable != null) { "No download in progress" }
            }
            else -> {
                // The store download is cancelled before the progress subscription is dropped,
                // then listeners get a loading-state change followed by LoadingStopped.
                library?.trackStore?.cancelAlbumDownload(guid)

                progressDisposable?.dispose()
                progressDisposable = null

                _loadingState = null

                if (stopPlayback) {
                    stopPlayerIfNeeded()
                }

                postOnChangedLoadingState()
                postOnStoppedLoading()
            }
        }
    }

    /**
     * A disk-state change is posted as well, so listeners re-read diskState for any tracks that
     * finished before the error.
     */
    private fun onDownloadError(error: Throwable) {
        _loadingState = null
        postOnChangedDiskState()
        postOnChangedLoadingState()
        postOnFailedLoading(error)
    }

    /**
     * Invalidates this audiobook's player only when it is currently on an entry.
     */
    private fun stopPlayerIfNeeded() {
        library?.let { audiobookLibrary ->
            if (audiobookLibrary.hasAudiobookPlayer(this)) {
                val audiobookPlayerForGuid = audiobookLibrary.audiobookPlayer(this)
                if (audiobookPlayerForGuid?.currentTocEntry != null) {
                    audiobookPlayerForGuid.invalidate()
                }
            }
        }
    }

    /**
     * Posts a disk state event when diskState differs from the recorded one, then always rebuilds
     * the TOC so isAvailableOffline reflects the newly downloaded track.
     */
    private fun updateStatesDueToDownloadProgress() {
        // Reading diskState also refreshes lastKnownDiskState, so the next progress event compares
        // against this reading.
        val previousDiskState = lastKnownDiskState
        if (diskState != previousDiskState) {
            postOnChangedDiskState()
        }
        generateTocAndUpdateListeners()
    }
}
