/*
 * Plays one audiobook by connecting a MediaBrowserCompat to AudiobookPlayerService and forwarding
 * commands through the resulting MediaControllerCompat, while reporting session state back to
 * registered listeners. Construction builds the table of contents, works out a start position
 * (from the start parameters or, through a callback, from the position persister) and begins
 * connecting. The "startplayback" custom action is sent only after prepareForPlayback has been
 * called, the controller exists and a start position is known; each of those events retries the
 * check, so whichever comes last triggers it. AudiobookPlayerControllerCallback feeds controller
 * events back into currentTocEntry, the duration fields and position storing. invalidate tears
 * everything down once, and controls wrapped in assertOnInvalidated then report an assertion
 * failure instead of acting.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
import fi.selbenix.common.DebugUtils
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.rxjava.disposables.Disposable

class AudiobookPlayer(
    private val library: AudiobookLibrary,
    private val context: Context,
    internal val audiobook: Audiobook,
    startPlaybackParams: PlaybackStartInfo? = null,
    metadata: PlaybackMetadata,
) : BaseAudioPlayer {

    /**
     * Callbacks to clients; they are always delivered through listeners(), which iterates over a
     * copy of the set.
     */
    interface Listener {
        fun onTocEntry(entry: TocEntry?)
        fun onPresentationMetadataReceived(toc: Toc)
        fun onTocUpdated(toc: Toc)
        fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?)
        fun onPlaybackStateChanged(playbackCompat: PlaybackStateCompat?)
        fun onPositionStored(position: Position)
        fun onSleepTimerUpdated(timeRemaining: Long?)
        fun onUserVisibleError(error: AudiobookPlayerError)
        fun onConnectionUpdate(available: Boolean, errorReason: PlaybackConnectionMonitor.ErrorReason?)

        /**
         * The player has been invalidated and should not be used by the client anymore.
         */
        fun onPlayerInvalidated()
    }

    val guid = audiobook.guid

    /**
     * Sum of all entry durations, in the unit of TocEntry.duration; set by updateDurations, and -1
     * until both a TOC and a current entry exist and again after invalidate.
     */
    var totalDuration: Int = -1
        private set
    /**
     * Duration of the entries before the current one; storePlayingPosition adds it to the in-entry
     * position to get whole-book progress.
     */
    var previousTocEntriesDuration: Int = -1
        private set
    /**
     * Duration of the current entry plus every entry after it.
     */
    var remainingTocEntriesDuration: Int = -1
        private set

    internal var metadata: PlaybackMetadata = metadata
        private set
    /**
     * The TOC is regenerated only when the value really changes. Turning shuffle on passes the
     * current entry's originalTrackIndex (null with no entry) in ShuffleInfo; turning it off
     * passes null.
     */
    internal var isShuffled: Boolean = startPlaybackParams?.isShuffled == true
        set(shuffle) {
            val modeChanged = field != shuffle
            field = shuffle
            if (modeChanged) {
                val shuffledIndex = if (currentTocEntry != null) currentTocEntry?.originalTrackIndex else null
                audiobook.generateTocAndUpdateListeners(metadata, if (shuffle) Audiobook.ShuffleInfo(shuffledIndex) else null)
            }
        }
    private val preferences: SharedPreferences = AndroidVersionUtils.legacyPreferences(context)
    private val positionPersister = library.playingPositionPersister
    private val sleepTimerHandler = TimerHandler()
    /**
     * Registered with the library in init and removed in invalidate; each event it reports stores
     * the playing position.
     */
    private val progressEventReceiver = PlayerProgressAnalyticsEventReceiver(metadata) {
        storePlayingPosition()
    }
    /**
     * Set once by prepareForPlayback; invalidate reads it to decide whether to store the position
     * and stop the session.
     */
    private var playerShouldPrepare = false
    /**
     * Becomes true when startplayback is sent, so the action is sent at most once until invalidate
     * resets it.
     */
    private var playerPrepared = false
    /**
     * Forwarded as shouldstartplayback, then reset to true after each send.
     */
    private var playbackShouldStart = true
    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            onMediaBrowserConnected()
        }

        override fun onConnectionFailed() {
            Log.error("")
        }

        override fun onConnectionSuspended() {
            Log.error("")
        }
    }
    private val controllerCallback = AudiobookPlayerControllerCallback(this)
    /**
     * Null until the browser connects and again after invalidate; every transport call goes
     * through ?., so commands issued then are dropped silently.
     */
    private var mediaController: MediaControllerCompat? = null
    private val listeners: MutableSet<Listener> = mutableSetOf()

    internal var toc: Toc? = null
        private set
    /**
     * Set by the controller callback from the metadata track number and remapped onto the new TOC
     * in tocUpdated.
     */
    internal var currentTocEntry: TocEntry? = null
    internal val kind
        get() = audiobook.kind
    /**
     * True only while the session is paused or stopped; on an invalidated player
     * assertOnInvalidated yields null (when it does not throw), which becomes false.
     */
    val canStartPlaying: Boolean
        get() = assertOnInvalidated {
            val playbackState = mediaController?.playbackState
            playbackState != null && (playbackState.state == PlaybackStateCompat.STATE_PAUSED || playbackState.state == PlaybackStateCompat.STATE_STOPPED)
        } ?: false
    override fun isPlaying(): Boolean = playbackState?.state == PlaybackStateCompat.STATE_PLAYING
    /**
     * Repeat mode requested at start; it overrides the session's mode in the first startplayback
     * and is then cleared.
     */
    private var startRepeatMode: RepeatMode? = null
    /**
     * Position passed to the first startplayback; null until it is resolved, which blocks
     * preparation.
     */
    private var startPosition: Position? = null
    private val mediaBrowser = MediaBrowserCompat(context, ComponentName(context, AudiobookPlayerService::class.java), connectionCallback, null)
    /**
     * Disposed in invalidate so TOC updates stop reaching a dead player.
     */
    private val tocUpdateDisposable: Disposable
    internal var invalidated: Boolean = false
        private set

    init {
        library.addPlayerAnalyticsEventListener(progressEventReceiver)
        // Shuffling is seeded with the fileIndex of the requested start position.
        val shuffleInfo = if (isShuffled) Audiobook.ShuffleInfo(startPlaybackParams?.position?.fileIndex) else null
        toc = audiobook.generateToc(shuffleInfo).also { toc ->
            startRepeatMode = startPlaybackParams?.repeatMode

            // With no requested position, music starts at the beginning and other kinds leave null
            // so the stored position is read. Unshuffled, fileIndex is an original track index: if
            // it is 3 and the entry whose originalTrackIndex is 3 has TOC index 5, playback starts
            // at index 5; with no match the position is kept as given. Shuffled, fileIndex becomes
            // 0, the first entry of the shuffled TOC, keeping the in-file offset.
            startPosition = when {
                startPlaybackParams?.position == null -> if (kind == Kind.MUSIC) Position.beginning else null
                !startPlaybackParams.isShuffled -> {
                    val tocOrderIndex = toc.entries.firstOrNull { it.originalTrackIndex == startPlaybackParams.position.fileIndex }?.index
                    if (tocOrderIndex == null) startPlaybackParams.position else startPlaybackParams.position.copy(fileIndex = tocOrderIndex)
                }
                else -> startPlaybackParams.position.copy(fileIndex = 0)
            }

            // The callback fills startPosition, falling back to the beginning, and retries
            // preparation in case prepareForPlayback was already called.
            if (startPosition == null) positionPersister.readStoredPosition(toc.guidString) { storedPosition ->
                startPosition = storedPosition ?: Position.beginning
                prepareForPlaybackIfNeeded()
            }

            listeners { it.onPresentationMetadataReceived(toc) }
        }
        mediaBrowser.connect()
        // Each TOC update replaces the TOC and, when present, the metadata through tocUpdated.
        tocUpdateDisposable = audiobook.tocUpdate.subscribeBy(onNext = { tocUpdate -> tocUpdated(tocUpdate.toc, tocUpdate.metadata) })
    }

    /**
     * Runs [action] unless the player has been invalidated, in which case an assertion failure is reported.
     */
    private inline fun <T> assertOnInvalidated(action: () -> T): T? {
        // With hard assertions off, the failure is logged with a stack trace and null is returned;
        // otherwise error() throws IllegalStateException. Being inline, a return inside action
        // returns from the calling method.
        if (invalidated) {
            if (!RAssert.INSTANCE.hardAssertionsEnabled) {
                Log.error(AssertionFailureLogMessage)
                DebugUtils.printStackTrace(2)
                return null
            }
            error("Assertion failure!")
        }
        return action()
    }

    internal fun listeners(action: (listener: Listener) -> Unit) {
        // Iterating a copy lets listeners add or remove listeners, or invalidate the player,
        // during a callback without breaking the iteration.
        listeners.toSet().forEach(action)
    }

    private fun onMediaBrowserConnected() {
        // The callback is registered before preparing so events for the startplayback sent next
        // are not missed.
        mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
            registerCallback(controllerCallback)
        }
        prepareForPlaybackIfNeeded()
    }

    private fun prepareForPlaybackIfNeeded() {
        // Preparation needs a prepare request, no earlier send and a resolved start position;
        // prepareForPlaybackAtPosition further needs the controller and a TOC.
        if (playerShouldPrepare && !playerPrepared && startPosition != null) {
            prepareForPlaybackAtPosition(startPosition!!, playbackShouldStart)
        }
    }

    private fun savePlaybackSpeed(playbackSpeed: PlaybackSpeed) {
        val preferenceEditor = preferences.edit()
        // The speed is stored by ordinal and read back in playbackSpeed.
        preferenceEditor.putInt("RichieAudiobooksPlaybackSpeed", playbackSpeed.ordinal)
        preferenceEditor.apply()
    }

    internal val playbackSpeed: PlaybackSpeed
        get() = PlaybackSpeedProvider.let {
            val playbackSpeedInt = preferences.getInt("RichieAudiobooksPlaybackSpeed", it.default.ordinal)
            // The stored ordinal is used directly as an index into speeds, so the order of speeds
            // must match the ordinals.
            it.speeds[playbackSpeedInt]
        }

    internal val mediaMetadata: MediaMetadataCompat?
        get() = mediaController?.metadata

    internal val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    /**
     * Position within the current entry, converted from the session's position with toSeconds; 0
     * when there is no playback state.
     */
    val positionInCurrentTocEntry: Int
        get() = (playbackState?.position ?: 0L).toSeconds()

    internal val repeatMode: RepeatMode
        get() = mediaController?.repeatMode?.let(RepeatMode::fromMediaInt)
            ?: RepeatMode.Off

    private fun sendRepeatMode(repeatMode: RepeatMode) {
        mediaController?.transportControls?.setRepeatMode(repeatMode.mediaInt())
    }

    internal fun storePlayingPosition(playbackCompat: PlaybackStateCompat? = null) {
        currentTocEntry ?: return
        // An explicit state from the controller callback is preferred over the one cached in the
        // controller, which may not yet reflect it.
        val playbackCompat2 = playbackCompat ?: this.playbackState ?: return

        val state = playbackCompat2.state
        // Positions in these states are not meaningful, and music positions are never stored.
        if (state == PlaybackStateCompat.STATE_NONE
            || state == PlaybackStateCompat.STATE_CONNECTING
            || state == PlaybackStateCompat.STATE_ERROR
            || state == PlaybackStateCompat.STATE_BUFFERING
            || kind == Kind.MUSIC
        ) {
            return
        }

        val currentTrackPos = currentTocEntry!!
        val playbackCompatPos = playbackCompat2.position
        val currentTrackPositionInSeconds = positionInCurrentTocEntry.toDouble()

        val key: Guid
        val position: Position
        // Full metadata stores one position for the whole book under its GUID. With 600 before the
        // current entry, 150 into it and 1500 in total, the fraction is (600 + 150) / 1500 = 0.5;
        // a total of 0 or less gives 0.0.
        when (metadata) {
            is PlaybackMetadata.Full -> {
                key = audiobook.guid
                val previousTrackInSeconds = previousTocEntriesDuration.toDouble()
                val totalInSeconds = totalDuration.toDouble()
                val positionPercent = if (totalInSeconds > 0) (previousTrackInSeconds + currentTrackPositionInSeconds) / totalInSeconds else 0.0
                position = Position(currentTrackPos.index, playbackCompatPos, positionPercent)
            }

            is PlaybackMetadata.PerTrack -> {
                // Per-track metadata stores each track under its own GUID, so fileIndex is always
                // 0. With 150 of a 300 entry played the fraction is 0.5.
                key = currentTrackPos.guid
                val durationInSeconds = currentTrackPos.duration
                val durationInMillis = durationInSeconds.toMilliseconds()
                // A position that isDeltaCloseToCompletion judges near the track's end is stored
                // as 0, so that track would next start from the beginning.
                val adjustedCompatPos = if (isDeltaCloseToCompletion(playbackCompatPos, durationInMillis)) 0L else playbackCompatPos
                val positionPercent = if (durationInSeconds > 0) currentTrackPositionInSeconds / durationInSeconds.toDouble() else 0.0
                position = Position(0, adjustedCompatPos, positionPercent)
            }
        }
        positionPersister.storePosition(key, position)
        listeners { it.onPositionStored(position) }
    }

    private fun tocUpdated(newToc: Toc, newMetadata: PlaybackMetadata?) {
        // The current entry is looked up in the new TOC before toc is replaced, since the lookup
        // needs the old TOC.
        val newCurrentTrack = findOldEntryFromUpdatedToc(toc, newToc, currentTocEntry)

        toc = newToc
        currentTocEntry = newCurrentTrack
        if (newMetadata != null) {
            metadata = newMetadata
        }
        updateDurations()
        listeners { it.onTocUpdated(newToc) }

        // Retries preparation, which may still be waiting for other conditions.
        prepareForPlaybackIfNeeded()
    }

    internal fun updateDurations() {
        // Without both a TOC and a current entry, the duration fields keep their previous values.
        // For durations 100, 200, 300 with the current entry at index 1: total 600, previous 100,
        // remaining 500. If the entry is not in the TOC (index -1), previous and remaining are 0
        // while the total is still summed.
        toc?.let { safeToc ->
            currentTocEntry?.let { safeCurrentTocEntry ->
                val currentTrackIndex = safeToc.indexOf(safeCurrentTocEntry)

                totalDuration = safeToc.entries.sumBy { it.duration }
                previousTocEntriesDuration = if (currentTrackIndex > 0 && safeToc.entries.isNotEmpty()) {
                    safeToc.entries.subList(0, currentTrackIndex).sumBy { it.duration }
                } else {
                    0
                }
                remainingTocEntriesDuration = if (currentTrackIndex >= 0 && safeToc.entries.isNotEmpty()) {
                    safeToc.entries.subList(currentTrackIndex, safeToc.entries.size).sumBy { it.duration }
                } else {
                    0
                }
            }
        }
    }

    internal fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    internal fun fastForward() {
        assertOnInvalidated {
            mediaController?.transportControls?.fastForward()
        }
    }

    /**
     * Called to invalidate a player and all its components.
     */
    fun invalidate(skipPositionStore: Boolean = false) {
        // Does nothing on a player that is already invalidated. The position is stored and
        // playback stopped only for a player that was asked to prepare.
        if (invalidated) return
        // Captured before the flags are reset below.
        val wasAskedToPrepare = playerShouldPrepare

        // Listeners hear of invalidation before the set is cleared, and then receive nothing more.
        listeners { it.onPlayerInvalidated() }
        listeners.clear()
        library.removePlayerAnalyticsEventListener(progressEventReceiver)
        if (!skipPositionStore && wasAskedToPrepare) {
            // Stored before currentTocEntry and mediaController are cleared, because
            // storePlayingPosition needs both.
            storePlayingPosition()
        }
        totalDuration = -1
        previousTocEntriesDuration = -1
        remainingTocEntriesDuration = -1
        toc = null
        currentTocEntry = null
        playerShouldPrepare = false
        playerPrepared = false
        invalidated = true
        if (wasAskedToPrepare) mediaController?.transportControls?.stop()

        // Unregistering stops controller events from reaching this player after teardown.
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null

        mediaBrowser.disconnect()

        tocUpdateDisposable.dispose()
        sleepTimerHandler.cancel()
    }

    override fun pause() {
        // Not guarded against invalidation; once the controller is gone it does nothing, which
        // also lets the sleep timer call it safely.
        mediaController?.transportControls?.pause()
    }

    fun prepareForPlayback(playbackShouldStart: Boolean) {
        assertOnInvalidated {
            // Repeated calls are ignored; this return leaves prepareForPlayback itself because the
            // lambda is inlined.
            if (playerShouldPrepare) return

            playerShouldPrepare = true
            this@AudiobookPlayer.playbackShouldStart = playbackShouldStart
            prepareForPlaybackIfNeeded()
        }
    }

    fun prepareForPlaybackAtPosition(position: Position, shouldStart: Boolean) {
        // Without a controller or a TOC GUID nothing is sent and playerPrepared stays false, so a
        // later retry can still send it. This method does not check playerShouldPrepare, so
        // calling it directly sends the action regardless.
        mediaController?.let { controller ->
            toc?.guidString?.let { guidString ->
                playerPrepared = true
                val parameters = Bundle().apply {
                    putString("guid", guidString)
                    putInt("tracknumber", position.fileIndex)
                    putLong("trackposition", position.positionInFile)
                    putBoolean("shouldstartplayback", shouldStart)
                    // Music always starts at the default speed; other kinds use the stored speed.
                    putFloat("playbackspeedvalue", if (kind == Kind.MUSIC) PlaybackSpeedProvider.default.floatValue else playbackSpeed.floatValue)
                    putInt("repeatmode", (startRepeatMode ?: repeatMode).ordinal)
                    putSerializable("metadata", metadata)
                }
                // The start repeat mode and the start flag apply only to this send; later sends
                // use the session's repeat mode and start playback.
                startRepeatMode = null
                this.playbackShouldStart = true
                controller.transportControls?.sendCustomAction("startplayback", parameters)
            }
        }
    }

    internal fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    internal fun rewind() {
        assertOnInvalidated {
            mediaController?.transportControls?.rewind()
        }
    }

    internal fun seekTo(position: Long) {
        assertOnInvalidated {
            mediaController?.transportControls?.seekTo(position)
        }
    }


    internal fun selectTocEntry(tocEntry: TocEntry) {
        assertOnInvalidated {
            // The entry's TOC index is sent as the queue item id.
            mediaController?.transportControls?.skipToQueueItem(tocEntry.index.toLong())
        }
    }


    internal fun setPlaybackSpeed(playbackSpeed: PlaybackSpeed) {
        assertOnInvalidated {
            savePlaybackSpeed(playbackSpeed)
            val parameters = Bundle().apply {
                // The speed is saved first and read back through playbackSpeed, so the value sent
                // is the one the preferences now hold.
                putFloat("playbackspeedvalue", this@AudiobookPlayer.playbackSpeed.floatValue)
            }
            mediaController?.transportControls?.sendCustomAction("playbackspeed", parameters)
        }
    }

    internal fun setRepeatMode(repeatMode: RepeatMode) = sendRepeatMode(repeatMode)

    internal fun setSleepTimer(duration: Long?) {
        // Any running timer is cancelled first; passing null only cancels and does not notify
        // listeners.
        sleepTimerHandler.cancel()
        duration?.let {
            // When the timer runs out, playback pauses; the other callback reports the remaining
            // time to listeners.
            sleepTimerHandler.runAfter(duration, {
                pause()
            }, {
                listeners { listener -> listener.onSleepTimerUpdated(sleepTimerHandler.timeRemaining) }
            })
        }
    }

    internal fun skipToNext() {
        assertOnInvalidated {
            mediaController?.transportControls?.skipToNext()
        }
    }

    internal fun skipToPrevious() {
        assertOnInvalidated {
            mediaController?.transportControls?.skipToPrevious()
        }
    }

    override fun stop() {
        assertOnInvalidated {
            // Stopping tears the player down fully and stores the position if it was asked to
            // prepare.
            invalidate(skipPositionStore = false)
        }
    }

    override fun togglePlay() {
        assertOnInvalidated {
            // Any state other than playing, including buffering or no state, leads to play.
            if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                mediaController?.transportControls?.pause()
            } else {
                mediaController?.transportControls?.play()
            }
        }
    }

}
