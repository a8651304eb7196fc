/*
 * Drives audiobook and podcast playback over ExoPlayer, one table-of-contents entry at a time.
 * Each prepareTocEntry call replaces the current player. It starts a SingleSubject that resolves
 * once a token (when needed), media item, cache data source factory and DRM factory are fetched
 * and an ExoPlayer is built on the UI scheduler. Public controls such as seek, pause and speed
 * chain onto that subject, so they wait for a pending player and fail when none exists.
 * End-of-track and player-error events come back through onPlaybackEnded and errorCallback, which
 * pick the next entry or rebuild the same one. The results are reported to the single Listener.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.feed.AudioFormat
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettingsStore
import fi.selbenix.booklibraryui.sharedaudio.loadControl
import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.Tuple4
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.util.HashMap

class AudiobookAudioPlayer(
    private val context: Context,
    skipForwardSeconds: Int,
    skipBackwardSeconds: Int,
    private val playbackSettingsStore: AlbumPlaybackSettingsStore? = Provider.albumPlaybackSettingsStore.get(),
    private val readBooksListStore: ReadBooksListStore? = Provider.readBooksListStore.value?.value
) {

    /**
     * Snapshot of playback sent to the listener. position and duration are in milliseconds, state
     * is a PlaybackStateCompat constant, and currentTocEntryIndex is -1 when no entry is selected.
     */
    data class PlaybackStateInfo(
        val currentTocEntryIndex: Int,
        val position: Int,
        val duration: Int,
        val state: Int,
        val speed: Float,
        val guid: Guid?
    )

    enum class ErrorSource { PLAYER, PLAYER_SETUP }

    /**
     * Receives every state change and lifecycle event. Will/Did pairs bracket track and book
     * transitions, so the first call sees the finishing state and the second sees the new entry.
     */
    interface Listener {
        fun onDidUpdatePlaybackState(playbackStateInfo: PlaybackStateInfo)
        fun onDidResetDueToError(throwable: Exception, playbackStateInfo: PlaybackStateInfo?)
        fun onPermanentPlayerError(
            throwable: Throwable,
            playbackStateInfo: PlaybackStateInfo?,
            source: ErrorSource,
            eventContext: HashMap<String, String>? = null
        )
        fun onTrackWillComplete(playbackStateInfo: PlaybackStateInfo)
        fun onTrackDidComplete(nextTocEntry: TocEntry?)
        fun onBookWillComplete(playbackStateInfo: PlaybackStateInfo?)
        fun onBookDidComplete()
    }

    private val skipForwardDuration = skipForwardSeconds.toMilliseconds()
    private val skipBackwardDuration = skipBackwardSeconds.toMilliseconds()
    private var playbackSpeed = 1.0f
    /**
     * Entries in play order. It is set by prepareAudiobook or updateToc and is null until then,
     * which makes isPlayable false and changeToTrack fail.
     */
    private var toc: Toc? = null

    // Position to restore when playback is started again after a player error
    @JvmField internal var playbackPositionOnError: Int? = null

    /**
     * Decides whether a token is needed for an entry and whether playback advances automatically
     * at the end of a track.
     */
    private var metadata: PlaybackMetadata? = null
    var currentTocEntry: TocEntry? = null
        private set
    /**
     * Latest state computed by playbackStateInfo(wrapper). errorCallback uses it to resume at the
     * old position after a player error.
     */
    private var lastPlaybackState: PlaybackStateInfo? = null
    /**
     * Tracks only buffering transitions. While true, playbackStateInfo reports STATE_BUFFERING
     * whatever the player itself says.
     */
    private var isBuffering: Boolean = false

    @SuppressLint("UnsafeOptInUsageError")
    @JvmField internal var mediaPlayer: SingleSubject<MediaPlayerWrapper>? = null

    /**
     * Read in onPlaybackEnded. Off stops at the last or next-completed entry, All wraps to the
     * first entry, and One replays the current entry.
     */
    var repeatMode: RepeatMode = RepeatMode.Off
    var listener: Listener? = null

    /**
     * Listener attached to the current ExoPlayer. It is kept so onPlaybackEnded can detach it from
     * the finished player.
     */
    private var playerEventListener: Player.Listener? = null

    private fun sendPlaybackStateInfo(playbackStateInfo: PlaybackStateInfo) {
        listener?.onDidUpdatePlaybackState(playbackStateInfo)
    }

    /**
     * Resolves with a fresh state once the current player subject succeeds. It fails immediately
     * only when no player subject exists at all.
     */
    fun playbackStateInfo(): Single<PlaybackStateInfo> {
        val playbackSubject = SingleSubject.create<PlaybackStateInfo>()
        if (mediaPlayer?.subscribeBy(
                onSuccess = {
                    playbackSubject.onSuccess(playbackStateInfo(it))
                }
            ) == null
        ) {
            Log.debug { "Media player not set" }
            playbackSubject.onError(Exception())
        }
        return playbackSubject
    }

    /**
     * Reports the end of the book, stops the player and prepares the first entry without starting
     * it, so the book is ready to play again from the beginning. onBookDidComplete fires after
     * that preparation succeeds, or at once when the TOC is empty.
     */
    private fun albumCompleted(
        listener: Listener?,
        toc: Toc,
        lastPlaybackStateInfo: PlaybackStateInfo?
    ) {
        listener?.onBookWillComplete(lastPlaybackStateInfo)
        stop()
        val firstEntry = toc.entries.firstOrNull()
        if (firstEntry != null) {
            prepareTocEntry(firstEntry)
                .subscribeBy(
                    onSuccess = {
                        listener?.onBookDidComplete()
                    }
                )
        } else {
            listener?.onBookDidComplete()
        }
        return
    }

    /**
     * Handed to each MediaPlayerWrapper. On a runtime player error it drops the broken player,
     * rebuilds the same entry, seeks back and republishes the state.
     */
    private fun errorCallback(): (Exception) -> Unit {
        return { playerError ->
            mediaPlayer = null
            val currentTocEntry = currentTocEntry
            if (currentTocEntry != null) {
                // The position is restored only if the last snapshot belongs to this entry. For
                // example, a last state of index 3 at 42000 ms with current index 3 resumes at
                // 42000, while a snapshot from index 2 restarts at 0.
                val position = if (currentTocEntry.index == lastPlaybackState?.currentTocEntryIndex) {
                    lastPlaybackState?.position ?: 0
                } else {
                    0
                }

                listener?.onDidResetDueToError(playerError, lastPlaybackState)
                prepareTocEntry(currentTocEntry)
                    .flatMap {
                        seekTo(position.toLong())
                    }
                    .subscribeBy(
                        onSuccess = {
                            sendPlaybackStateInfo()
                        }
                    )
            }
        }
    }

    private fun errorSingle(error: String? = null): Single<Unit> {
        return Single.error(Exception(error))
    }

    /**
     * Without a read-books store or metadata, this falls back to the plain next entry. A null
     * result means there is nothing to continue to.
     */
    private fun findNextUnplayedTocEntry(toc: Toc, currentTocEntry: TocEntry): TocEntry? {
        val readBooksListStore = readBooksListStore ?: run {
            return toc.nextTocEntry(currentTocEntry)
        }
        val metadata = metadata ?: run {
            return toc.nextTocEntry(currentTocEntry)
        }

        // For podcasts only continue to the next entry if it hasn't been completed yet,
        // for other types play next entry normally
        return if (metadata is PlaybackMetadata.PerTrack && metadata.mediaKind == MediaKind.PODCAST) {
            val nextTrack = toc.nextTocEntry(currentTocEntry)

            // A podcast episode already marked completed stops auto-advance instead of being
            // skipped over.
            if (nextTrack != null && !readBooksListStore.isCompleted(nextTrack.guid)) nextTrack else null
        } else {
            toc.nextTocEntry(currentTocEntry)
        }
    }

    /**
     * Repeated calls with the same value are ignored, so only real start and end transitions
     * change the flag and get logged.
     */
    fun handleBuffering(isBuffering: Boolean) {
        when {
            isBuffering && !this.isBuffering -> {
                Log.debug { "Buffering start" }
                this.isBuffering = true
            }
            !isBuffering && this.isBuffering -> {
                Log.debug { "Buffering end" }
                this.isBuffering = false
            }
        }
    }

    private fun handlePrepareError(throwable: Throwable) {
        Log.error(throwable)

        // PlayerNotUsable is the error prepareTocEntry puts on a superseded subject, so it never
        // reaches the listener.
        if (throwable is AudiobooksError.PlayerNotUsable) {
            Log.debug("Player discarded before it became usable")
            // The player was replaced by a newer 'prepareTocEntry' call, so this is not reported.
            return
        }

        // Adds request details for the known setup errors to the error report. Any other error
        // type gets no extra context.
        val additionalContext: HashMap<String, String>? = when (throwable) {
            is DownloadError -> hashMapOf(
                Pair("URL", throwable.url.toString()),
                Pair("Exception cause", throwable.cause?.toString() ?: ""),
                Pair("Exception cause message", throwable.cause?.message.orEmpty())
            )

            is AudiobooksError.BadHttpStatus -> hashMapOf(
                Pair("URL", throwable.url.toString()),
                Pair("Status code", throwable.statusCode.toString())
            )

            is AudiobooksError.BadResponse -> hashMapOf(
                Pair("URL", throwable.url.toString()),
                Pair("Response contents", throwable.response),
                Pair("Status code", throwable.statusCode.toString()),
                Pair("Exception cause", throwable.exception?.toString() ?: ""),
                Pair("Exception cause message", throwable.exception?.message.orEmpty())
            )

            is AudiobooksError.TrackNotFound -> hashMapOf(
                Pair("Track GUID", throwable.trackGuid.toString())
            )

            else -> null
        }

        // No state info is passed because setup failed before a usable player existed.
        listener?.onPermanentPlayerError(throwable, null, ErrorSource.PLAYER_SETUP, eventContext = additionalContext)
    }

    /**
     * Called when the current track finishes. It needs an active player, TOC, current entry and
     * metadata, and returns silently if any is missing.
     */
    fun onPlaybackEnded() {
        val playerWrapper = mediaPlayer?.value ?: run {
            Log.error { "No player active." }
            return
        }
        val mediaPlayer = playerWrapper.mediaPlayer ?: run {
            Log.error { "No player in wrapper." }
            return
        }

        val toc = toc ?: return
        val currentTocEntry = currentTocEntry ?: return

        val metadata = metadata ?: return

        // Example with 3 entries while on the last one: Off yields null, so a Full book completes.
        // All yields the first entry. One replays the current entry.
        val nextTocEntry = when (repeatMode) {
            RepeatMode.Off -> findNextUnplayedTocEntry(toc, currentTocEntry)
            RepeatMode.All -> findNextUnplayedTocEntry(
                toc,
                currentTocEntry
            ) ?: toc.entries.firstOrNull()
            RepeatMode.One -> currentTocEntry
        }

        val listener = listener

        Log.debug { "Current TOC entry: $currentTocEntry" }

        Log.debug { "Next TOC entry: $nextTocEntry" }

        Log.debug { "Media player duration of current entry (milliseconds): ${mediaPlayer.duration}" }

        Log.debug { "Expected duration (milliseconds): ${currentTocEntry.duration * 1000}" }

        Log.debug { "Current position (milliseconds): ${mediaPlayer.currentPosition}" }

        // Detaches the finished player's listener so it stops feeding events here.
        // prepareMediaPlayer attaches a new listener to each new player.
        playerEventListener?.let {
            mediaPlayer.removeListener(it)
        }
        playerEventListener = null

        // Full content always advances to the next entry. Per-track content advances only when
        // automatic next-episode playback is enabled for this album.
        when (metadata) {
            is PlaybackMetadata.Full -> {
                if (nextTocEntry != null) {
                    Log.debug { "Playing next entry" }

                    val playbackState = playbackStateInfo(playerWrapper)
                    listener?.onTrackWillComplete(playbackState)
                    playFromTocEntry(entry = nextTocEntry)
                        .doFinally {
                            listener?.onTrackDidComplete(nextTocEntry)
                        }
                        .subscribeBy()
                    return
                }
                Log.debug { "Book completed" }

                albumCompleted(listener, toc, playbackStateInfo(playerWrapper))
                return
            }
            is PlaybackMetadata.PerTrack -> {
                val playbackState = playbackStateInfo(playerWrapper)
                listener?.onTrackWillComplete(playbackState)

                // Default settings are used when there is no store or no saved settings for this
                // album.
                val currentPlaybackSettings = playbackSettingsStore?.get(metadata.guid) ?: AlbumPlaybackSettings()

                if (currentPlaybackSettings.playNextEpisodeAutomatically == AlbumPlaybackSettings.PlayNextEpisodeAutomatically.Enabled && nextTocEntry != null) {
                    Log.debug { "Playing next unplayed episode" }

                    playFromTocEntry(entry = nextTocEntry)
                        .doFinally {
                            listener?.onTrackDidComplete(nextTocEntry)
                        }
                        .subscribeBy()

                    return
                }

                Log.debug { "Preparing current episode without playing" }

                // The finished episode is prepared again without starting, so it sits ready
                // instead of moving on.
                prepareTocEntry(currentTocEntry)
                    .doFinally {
                        listener?.onTrackDidComplete(currentTocEntry)
                    }
                    .subscribeBy()
            }
        }
    }

    /**
     * Reuses the current subject when there is one and waits for it if it is still pending.
     * Otherwise it rebuilds the current entry, seeks to the position saved after an error, clears
     * that position and starts. It fails when no entry has ever been selected.
     */
    fun play(): Single<PlaybackStateInfo> {
        Log.debug { "" }
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {
            return mediaPlayer.flatMap {
                startPlayback(it)
            }
        }
        val currentTocEntry = currentTocEntry
        return if (currentTocEntry != null) {
            prepareTocEntry(currentTocEntry)
                .map {
                    playbackPositionOnError?.let { position ->
                        it.seekTo(position)
                    }
                    playbackPositionOnError = null
                    it
                }
                .flatMap {
                    startPlayback(it)
                }
        } else {
            Single.error(Exception("Could not start playback"))
        }
    }

    /**
     * Reapplies the stored speed after starting, so a newly built player plays at the rate chosen
     * earlier. Then it reports the resulting state.
     */
    private fun startPlayback(mediaPlayer: MediaPlayerWrapper): Single<PlaybackStateInfo> {
        mediaPlayer.start()

        return setPlaybackSpeed(playbackSpeed)
            .flatMap {
                playbackStateInfo()
            }
    }

    /**
     * Stops the old player before preparing the new entry, so the two do not play over each other
     * until the old one is released.
     */
    private fun playFromTocEntry(entry: TocEntry): Single<Unit> {
        Log.debug { "$entry" }

        stop()
        val result = prepareTocEntry(entry)
            .flatMap {
                play()
            }

        return result
            .map { }
    }

    // Complexity here comes from checking the player states
    @Suppress("CyclomaticComplexMethod")
    fun playbackStateInfo(mediaPlayer: MediaPlayerWrapper): PlaybackStateInfo {
        // -1 marks that no entry is selected.
        val currentTocEntryIndex = currentTocEntry?.index ?: -1
        val position = mediaPlayer.currentPosition
        val duration = mediaPlayer.duration

        // Checked in priority order. Buffering beats playing, and a non-playing player at position
        // 0 counts as stopped rather than paused.
        val state = when {
            isBuffering -> PlaybackStateCompat.STATE_BUFFERING
            mediaPlayer.isPlaying -> PlaybackStateCompat.STATE_PLAYING
            mediaPlayer.currentPosition == 0 -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_PAUSED
        }

        // Speed is reported as 0 whenever the player is not playing. For example, a player paused
        // at 1.5x reports 0.
        val speed = if (mediaPlayer.isPlaying) {
            mediaPlayer.playbackParams?.speed ?: 0f
        } else {
            0f
        }

        val playbackState = PlaybackStateInfo(
            currentTocEntryIndex,
            position,
            duration,
            state,
            speed,
            currentTocEntry?.guid
        )
        // Cached so errorCallback can restore the position after a failure.
        lastPlaybackState = playbackState

        return playbackState
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun playerEventListener(): Player.Listener {
        return AudiobookAudioPlayerEventListener(this)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun prepareMediaPlayer(
        mediaSourceFactory: DataSource.Factory,
        currentTocEntry: TocEntry,
        mediaItemWrapper: MediaItemWrapper,
        drmSessionManagerFactory: DrmSessionManagerFactory,
        additionalHeaders: String?,
        mediaPlayer: SingleSubject<MediaPlayerWrapper>,
    ) {
        RichieErrorReporting.addBreadcrumb("Preparing player for TOC entry: ${currentTocEntry.guid}")

        // A subject already failed as superseded gets no player.
        if (mediaPlayer.isCompleted()) return

        // WAKE_MODE_NETWORK keeps the device and Wi-Fi awake while streaming.
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(mediaSourceFactory))
            .setLoadControl(loadControl())
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        // The listener is attached before prepare(), so events from preparation already reach this
        // instance.
        val playerEventListener = playerEventListener()
        player.addListener(playerEventListener)
        this.playerEventListener = playerEventListener

        try {
            val mediaItem = mediaItemWrapper.mediaItem
            val audioAsset = mediaItemWrapper.audioAsset

            // MP3 uses a progressive source with the default extractors. DASH adds a DRM session
            // manager only for DRM assets, and uses Widevine when the media item declares no
            // scheme.
            val mediaSource = when (audioAsset.audioFormat) {
                AudioFormat.MP3 -> ProgressiveMediaSource.Factory(
                    mediaSourceFactory,
                    DefaultExtractorsFactory()
                ).createMediaSource(mediaItem)
                AudioFormat.DASH -> {
                    DashMediaSource.Factory(mediaSourceFactory).apply {
                        if (audioAsset.hasDrm) {
                            val scheme = mediaItem.localConfiguration?.drmConfiguration?.scheme ?: C.WIDEVINE_UUID
                            setDrmSessionManagerProvider(
                                drmSessionManagerFactory.drmSessionManagerProvider(
                                    additionalHeaders,
                                    audioAsset,
                                    scheme,
                                    mediaItemWrapper.localLicense
                                )
                            )
                        }
                    }.createMediaSource(mediaItem)
                }
            }

            player.addMediaSource(mediaSource)
            player.prepare()
            RichieErrorReporting.addBreadcrumb("Prepared player for TOC entry: ${currentTocEntry.guid}")
            // The wrapper gets errorCallback, so later playback errors go through the rebuild
            // path.
            val wrapper = MediaPlayerWrapper(player, errorCallback())
            mediaPlayer.onSuccess(wrapper)
        } catch (e: Exception) {
            RichieErrorReporting.addBreadcrumb("Could not create player for TOC entry: ${currentTocEntry.guid}")
            // The subject may already be completed by a newer preparation, and a completed subject
            // must not be failed again.
            if (!mediaPlayer.isCompleted()) {
                mediaPlayer.onError(e)
            }
            return
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun prepareTocEntry(currentTocEntry: TocEntry): Single<MediaPlayerWrapper> {
        Log.debug { "$currentTocEntry" }
        RichieErrorReporting.addBreadcrumb("Preparing TOC entry: ${currentTocEntry.guid}")

        // A still-pending previous subject is failed first, so anything waiting on it ends and the
        // later build is skipped. release() then frees a player that was already delivered.
        if (this.mediaPlayer?.isCompleted() == false) {
            this.mediaPlayer?.onError(AudiobooksError.PlayerNotUsable)
        }
        release()

        val prevTocEntry = this.currentTocEntry
        this.currentTocEntry = currentTocEntry

        // Cleared because the buffering state belonged to the previous player.
        isBuffering = false

        val mediaPlayer = SingleSubject.create<MediaPlayerWrapper>()

        // Reports preparation errors even when nobody else subscribes to the returned Single.
        mediaPlayer.subscribeBy(onError = ::handlePrepareError)

        this.mediaPlayer = mediaPlayer

        // For per-track content, only a track listed in the metadata as freely available skips the
        // token. A track that is not listed needs authentication.
        val canSkipAuthentication = when (val m = metadata) {
            is PlaybackMetadata.Full -> m.isFreelyAvailable
            is PlaybackMetadata.PerTrack -> m.tracks[currentTocEntry.guid]?.isFreelyAvailable ?: false
            // Without metadata authentication is always required.
            null -> false
        }

        // Freely available content is played without a token
        val single: Single<Optional<String>> = if (canSkipAuthentication) {
            // An empty Optional means no token. It is passed on as null both to mediaItem and as
            // the additional headers.
            Single.just(Optional(null))
        } else {
            Provider.tokenProvider.single.flatMap {
                it.token(
                    requestReason = TokenProvider.RequestReason.NoToken(),
                    tokenRequestTrigger = TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO
                )
            }
        }

        // Fetches the media item, cache data source factory and DRM factory in parallel with the
        // token. It then switches to the UI scheduler, so the ExoPlayer is built there.
        val prepared: Single<Tuple4<MediaItemWrapper, DataSource.Factory, DrmSessionManagerFactory, Optional<String>>> = single
            .flatMap { authenticationToken ->
                Singles.zipToTuple(
                    Provider.mediaItemProvider.single.flatMap { it.mediaItem(currentTocEntry.guid, authenticationToken.value) },
                    Provider.cacheDataSourceFactory.single,
                    Provider.drmSessionManagerFactory.single,
                    Single.just(authenticationToken)
                )
            }
            .observeOn(UiScheduler.scheduler)

        prepared.subscribeBy(
            onSuccess = { (mediaItemWrapper, mediaSourceFactory, drmSessionManagerFactory, additionalHeaders) ->
                prepareMediaPlayer(
                    mediaSourceFactory,
                    currentTocEntry,
                    mediaItemWrapper,
                    drmSessionManagerFactory,
                    additionalHeaders.value,
                    mediaPlayer
                )
            },
            onError = { throwable ->
                Log.error(throwable)
                RichieErrorReporting.addBreadcrumb("Failed to prepare player for TOC entry: ${currentTocEntry.guid}")
                if (!mediaPlayer.isCompleted()) {
                    mediaPlayer.onError(throwable)
                }
                if (this.mediaPlayer === mediaPlayer) {
                    // The field is cleared only if it still holds this subject. A newer
                    // preparation may already have replaced it and must be kept.
                    this.mediaPlayer = null
                }
            }
        )

        // The position in the CONNECTING state keeps a saved error position only when the same
        // entry is being re-prepared. Otherwise it starts at 0.
        val currentPosition = if (currentTocEntry.isSameEntry(prevTocEntry)) {
            playbackPositionOnError ?: 0
        } else {
            0
        }

        // The duration comes from the TOC in seconds, converted to milliseconds. For example, 1800
        // s is reported as 1800000 ms until the real player reports its own duration.
        listener?.onDidUpdatePlaybackState(
            PlaybackStateInfo(
                currentTocEntry.index,
                currentPosition,
                currentTocEntry.duration * 1000,
                PlaybackStateCompat.STATE_CONNECTING,
                0f,
                currentTocEntry.guid
            )
        )

        return mediaPlayer
    }

    /**
     * Releases the player once the subject delivers it, so a player still pending is released when
     * it arrives. The field is cleared immediately, which makes later controls fail.
     */
    fun release() {
        Log.debug { "" }
        mediaPlayer?.subscribeBy(
            onSuccess = {
                it.release()
            }
        )
        mediaPlayer = null
    }

    /**
     * Stores the book context and prepares the entry at index, then seeks to position. An
     * out-of-range index succeeds without preparing anything. The speed is applied only when
     * playback starts.
     */
    fun prepareAudiobook(
        toc: Toc,
        index: Int,
        position: Long,
        playbackSpeed: Float,
        metadata: PlaybackMetadata
    ): Single<Unit> {
        Log.debug { "" }
        this.toc = toc
        this.playbackSpeed = playbackSpeed
        this.metadata = metadata
        val tocEntry = toc.entries.getOrNull(index)
        if (tocEntry != null) {
            return prepareTocEntry(tocEntry)
                .flatMap {
                    seekTo(position)
                }
        }
        return Single.just(Unit)
    }

    /**
     * Waits for the current player before seeking. The Long position is narrowed to Int
     * milliseconds, and the call fails when no player subject exists.
     */
    fun seekTo(position: Long): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.map {
            it.seekTo(position.toInt())
            Log.debug("new position: " + it.currentPosition)
        } ?: errorSingle()
    }

    /**
     * The speed is stored even without a player, so the next startPlayback applies it.
     */
    fun setPlaybackSpeed(playbackSpeed: Float): Single<Unit> {
        Log.debug { "$playbackSpeed" }
        this.playbackSpeed = playbackSpeed
        return mediaPlayer?.map {
            it.playbackParams = PlaybackParameters(playbackSpeed)
        } ?: errorSingle()
    }

    /**
     * Seeks relative to the player's position at the moment the subject resolves.
     */
    fun skipBackward(): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.flatMap {
            seekTo(it.currentPosition - skipBackwardDuration)
        } ?: errorSingle()
    }

    fun skipForward(): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.flatMap {
            seekTo(it.currentPosition + skipForwardDuration)
        } ?: errorSingle()
    }

    /**
     * Fire-and-forget. It does nothing without a player subject and stops a pending player once it
     * is delivered.
     */
    fun stop() {
        Log.debug { "" }
        mediaPlayer?.subscribeBy(onSuccess = { it.stop() })
    }

    fun pause(): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.map {
            it.pause()
        } ?: errorSingle()
    }

    /**
     * Fails for an out-of-range index or a missing TOC. Otherwise it stops the current entry and
     * plays the chosen one.
     */
    fun changeToTrack(trackIndex: Int): Single<Unit> {
        Log.debug { "" }
        val tocEntry = toc?.entries?.getOrNull(trackIndex) ?: return errorSingle()
        return playFromTocEntry(tocEntry)
    }

    fun isPlayable(): Boolean = !(toc?.entries.isNullOrEmpty())

    /**
     * Returns null unless a player is already delivered. Like the async variant, it also updates
     * lastPlaybackState.
     */
    fun playbackStateInfoSync(): PlaybackStateInfo? {
        return mediaPlayer?.value?.let {
            playbackStateInfo(it)
        }
    }

    /**
     * Publishes the state asynchronously. Nothing is sent when there is no player subject.
     */
    fun sendPlaybackStateInfo() {
        playbackStateInfo().subscribeBy(onSuccess = { sendPlaybackStateInfo(it) })
    }

    @Suppress("TooGenericExceptionCaught")
    fun updateToc(toc: Toc, metadata: PlaybackMetadata) {
        Log.debug { "" }
        // The state is read before the TOC is replaced, so albumCompleted receives the final state
        // of the old entry.
        val lastPlaybackState = mediaPlayer?.value?.let { playbackStateInfo(it) }
        val lastPlayedEntry = currentTocEntry

        val playableEntry = findOldEntryFromUpdatedToc(this.toc, toc, lastPlayedEntry)
        this.toc = toc
        this.metadata = metadata
        currentTocEntry = playableEntry

        if (playableEntry == null) {
            albumCompleted(listener, toc, lastPlaybackState)
            return
        }

        // Only offline availability decides the content source. When there was no previous entry,
        // the player is always rebuilt.
        if (lastPlayedEntry != null && lastPlayedEntry.isAvailableOffline == playableEntry.isAvailableOffline) {
            // The content source is the same as before, nothing to switch
            return
        }

        Log.debug { "Switching content source, updated TOC entry available offline: ${playableEntry.isAvailableOffline}" }
        // Save playback position and playing state
        val playerNonNull: ExoPlayer? = mediaPlayer?.value?.mediaPlayer
        // Reading the player state can fail, in which case defaults are used
        val position = playerNonNull?.let {
            try {
                it.currentPosition
            } catch (e: Throwable) {
                Log.warn(e)
                null
            }
        } ?: 0L
        val wasPlayingNonNullable = playerNonNull?.let {
            try {
                it.isPlaying
            } catch (e: Throwable) {
                Log.warn(e)
                null
            }
        } ?: false
        // Rebuilds the entry, seeks to the saved position, then plays or just reports the state.
        // On failure the current state is still published so the listener does not stay on
        // CONNECTING.
        prepareTocEntry(playableEntry)
            .flatMap {
                seekTo(position)
            }
            .flatMap { _ ->
                // Restore playback state
                if (wasPlayingNonNullable) {
                    play()
                } else {
                    playbackStateInfo()
                }
            }
            .subscribeBy(
                onError = {
                    sendPlaybackStateInfo()
                    Log.warn { "Switching content source failed: $it" }
                },
                onSuccess = {
                    sendPlaybackStateInfo(it)
                    Log.debug { "Switched content source successfully" }
                }
            )
            .ignoreDisposable()
    }
}
