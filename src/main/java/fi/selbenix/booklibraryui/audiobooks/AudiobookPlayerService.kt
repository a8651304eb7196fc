/*
 * Runs audiobook and music playback as a media browser service. Commands from the media session,
 * notification intents and custom actions reach private handlers that drive an
 * AudiobookAudioPlayer, and the state the player reports is copied into the session, the
 * notification and analytics events. A book is loaded only by the "startplayback" custom action,
 * which stores its table of contents and metadata; until then play does nothing. Player callbacks
 * arrive through audioPlayerListener, which republishes state, handles track and book completion,
 * and sends errors either to a wait-for-network retry or to a permanent error event.
 * latestPlaybackStateInfo and a one-second self-rescheduling handler tie progress reporting to
 * state changes.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.MediaBrowserServiceCompat.BrowserRoot
import androidx.media.MediaBrowserServiceCompat.Result
import androidx.media.session.MediaButtonReceiver

import fi.selbenix.booklibraryui.NotificationUtils
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookAudioPlayer.ErrorSource
import fi.selbenix.booklibraryui.audiobooks.PlaybackConnectionMonitor.ErrorReason
import fi.selbenix.booklibraryui.sharedaudio.AudioFocusListener
import fi.selbenix.booklibraryui.sharedaudio.BecomingNoisyReceiver
import fi.selbenix.booklibraryui.sharedaudio.ForegroundServiceHelper
import fi.selbenix.booklibraryui.sharedaudio.MediaSessionFactory
import fi.selbenix.booklibraryui.sharedaudio.NotificationAction
import fi.selbenix.booklibraryui.sharedaudio.UserAction
import fi.selbenix.booklibraryui.sharedaudio.notificationData
import fi.selbenix.booklibraryui.sharedaudio.setMediaMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.audio.AudioPlayerFocusManager
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable

import java.util.Collections

import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AudiobookPlayerService : MediaBrowserServiceCompat() {

    /**
     * Fixed for the lifetime of this instance, so every startForeground, notify and cancel call
     * addresses the same notification.
     */
    private val notificationId = System.currentTimeMillis().toInt()

    private val playingNotificationBuilder = Provider.playingNotificationBuilder
    private val coverImageStore = Provider.coverImageStore

    private var notificationManager: NotificationManager? = null
    /**
     * Set when foregroundServiceHelper.start reports a foreground start, and cleared only when a
     * built notification is handed to startForeground; stop and buildNotification both check it.
     */
    private var waitingForStartForeground = false
    /**
     * Holds the notification build in progress; buildNotification disposes it before starting the
     * next one, so an older build cannot post over a newer one.
     */
    private var notificationDisposable: Disposable? = null

    private lateinit var audioFocusManager: AudioPlayerFocusManager

    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    private lateinit var foregroundServiceHelper: ForegroundServiceHelper

    private lateinit var stateBuilder: PlaybackStateCompat.Builder
    private lateinit var mediaSession: MediaSessionCompat

    /**
     * Read anew on every access rather than cached, and may be null, which startPlayback reports
     * as an error.
     */
    private val audiobookLibrary get() = Provider.audiobookLibrary.get() as AudiobookLibrary?
    private var currentToc: Toc? = null
    /**
     * Replaced by startPlayback and, when an update carries metadata, by tocUpdated; its PerTrack
     * subtype decides whether book analytics events carry the track guid.
     */
    private var currentMetadata: PlaybackMetadata? = null
    private var tocUpdateDisposable: Disposable? = null
    private var analyticsEventBroadcaster: PlayerAnalyticsEventBroadcaster? = null
    private lateinit var audioPlayer: AudiobookAudioPlayer

    private lateinit var playbackConnectionMonitor: PlaybackConnectionMonitor
    private var connectionErrorDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null
    private var scope: CoroutineScope? = null

    /**
     * Last state pushed to the media session; sendPlaybackProgressEvent compares against it to
     * skip redundant updates, and stop reads it to publish the final state.
     */
    private var latestPlaybackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo? = null
    /**
     * Holds at most one pending progress tick; every path that ends playback clears it with
     * removeCallbacksAndMessages(null).
     */
    private var continuousPositionEventHandler: Handler = AndroidVersionUtils.currentLooperHandler()

    /**
     * True only when a TOC is loaded and marked as music; it changes skip-to-previous behaviour
     * and selects the track-level analytics events.
     */
    private val isPlayingMusic: Boolean
        get() = currentToc?.info?.isMusic ?: false

    /**
     * Single entry point for media-session commands. Every action first cancels a pending
     * wait-for-network retry, so an automatic play after reconnection cannot override what the
     * user just chose.
     */
    private fun userInteractionFunnel(userAction: UserAction) {
        Log.debug { userAction.toString() }

        connectionErrorDisposable?.dispose()
        connectionErrorDisposable = null
        playbackConnectionMonitor.stopWaitingForConnection()

        when (userAction) {
            is UserAction.Play -> play()
            is UserAction.Stop -> stop()
            is UserAction.Pause -> pause()
            is UserAction.SkipToPrevious -> skipToPrevious()
            is UserAction.Rewind -> rewind()
            is UserAction.SkipToNext -> skipToNext()
            is UserAction.FastForward -> forward()
            is UserAction.SeekTo -> seekTo(userAction.position)
            is UserAction.CustomAction -> customAction(
                userAction.action,
                userAction.extras
            )
            is UserAction.SkipToQueueItem -> changeToTrack(userAction.id.toInt())
            is UserAction.SetRepeatMode -> setRepeatMode(userAction.repeatMode)
        }
    }

    /**
     * Publishes the state and repeat mode to the media session and, unless told otherwise,
     * refreshes the notification. A null context clears the extras, so a context such as
     * TRACK_DID_CHANGE appears only on the one update that carries it. The state is stored in
     * latestPlaybackStateInfo last.
     */
    private fun setPlaybackState(
        stateInfo: AudiobookAudioPlayer.PlaybackStateInfo,
        shouldUpdateNotification: Boolean = true,
        context: AudiobookPlayerStateContext? = null
    ) {
        val state = stateInfo.state
        val position = stateInfo.position.toLong()
        val speed = stateInfo.speed
        // elapsedRealtime is the clock the session uses to extrapolate position from speed between
        // updates.
        val updateTime = SystemClock.elapsedRealtime()

        stateBuilder.setState(state, position, speed, updateTime)
        stateBuilder.setExtras(context?.let {
            Bundle().apply {
                putParcelable("statecontext", it)
            }
        })

        val playbackState: PlaybackStateCompat = stateBuilder.build()
        // Repeat mode is read from the player on every update, so the session follows changes made
        // by setRepeatMode.
        val newRepeatMode = audioPlayer.repeatMode.mediaInt()
        mediaSession.setRepeatMode(newRepeatMode)

        mediaSession.setPlaybackState(playbackState)

        if (shouldUpdateNotification) {
            updateNotification(stateInfo)
        }

        latestPlaybackStateInfo = stateInfo
    }

    /**
     * Does nothing when the session is inactive or no TOC is loaded. The notification is rebuilt
     * only if the player's current entry matches the index in stateInfo, or the player has no
     * entry, so a late state for an earlier track cannot overwrite the notification for the
     * current one.
     */
    private fun updateNotification(stateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        if (!mediaSession.isActive) {
            return
        }

        val toc = currentToc ?: return
        val currentTrack = audioPlayer.currentTocEntry
        if (currentTrack == null || currentTrack.index == stateInfo.currentTocEntryIndex) {
            buildNotification(
                toc = toc,
                stateInfo = stateInfo,
                isPlaying = stateInfo.state == PlaybackStateCompat.STATE_PLAYING,
                startingForeground = false
            )
        }
    }

    /**
     * Full shutdown. The permanent-ended event is sent before audioPlayer.stop so that it uses the
     * last recorded state. If a foreground start is still pending, a placeholder notification goes
     * to startForeground before stopSelf, so that start is fulfilled before the service ends.
     */
    private fun stop() {
        audioFocusManager.abandonAudioFocus()

        sendPlaybackEndedPermanentlyEvent()

        audioPlayer.stop()

        mediaSession.isActive = false

        becomingNoisyReceiver.unregister()
        if (waitingForStartForeground) {
            val builder = playingNotificationBuilder.get()
            startForeground(notificationId, builder?.dummyNotificationForServiceStop(this))
        }
        stopSelf()

        foregroundServiceHelper.stop(true)
        notificationManager?.cancel(notificationId)
        notificationManager = null
    }

    /**
     * Fetches fresh state from the player and pushes it to the session along with the optional
     * context; every caller subscribes to the returned Single.
     */
    private fun updatePlaybackState(context: AudiobookPlayerStateContext? = null): Single<AudiobookAudioPlayer.PlaybackStateInfo> =
        playbackStateInfo().doOnSuccess { stateInfo ->
            setPlaybackState(stateInfo, context = context)
        }

    /**
     * Returns false without doing anything when no book is loaded or audio focus is denied; true
     * means playback was requested, not that it started. Session activation, noisy-audio
     * registration, events, metadata and the notification wait for the player's confirmation and
     * use the state it returns.
     */
    private fun play(): Boolean {
        val toc = currentToc ?: return false

        val wasGiven = audioFocusManager.requestAudioFocus()
        if (!wasGiven) {
            return false
        }

        audioPlayer.play().subscribeBy { stateInfo ->
            mediaSession.isActive = true
            becomingNoisyReceiver.register()

            sendPlaybackStartedEvent()
            sendConnectionIsAvailableEvent(true)

            updateMetadata()

            buildNotification(
                toc = toc,
                stateInfo = stateInfo,
                isPlaying = true,
                startingForeground = foregroundServiceHelper.start()
            )
        }
        return true
    }

    /**
     * abandonFocus is false only for the pause issued by the focus listener, which keeps audio
     * focus held. Unregistering the noisy receiver, the ended event and leaving foreground without
     * removing the notification all wait for the player to confirm the pause.
     */
    private fun pause(abandonFocus: Boolean = true) {
        if (abandonFocus) {
            audioFocusManager.abandonAudioFocus()
        }

        audioPlayer.pause().subscribeBy {
            becomingNoisyReceiver.unregister()
            sendPlaybackEndedEvent()
            foregroundServiceHelper.stop(false)
        }
    }

    /**
     * The ended event is sent before the skip and a started event once the player confirms it, so
     * the skipped interval falls between the two.
     */
    private fun forward() {
        sendPlaybackEndedEvent()
        audioPlayer
            .skipForward()
            .subscribeBy {
                sendPlaybackStartedEvent()
            }
    }

    private fun rewind() {
        sendPlaybackEndedEvent()
        audioPlayer
            .skipBackward()
            .subscribeBy {
                sendPlaybackStartedEvent()
            }
    }

    /**
     * Pushes the current state and sends a TRACK_WILL_CHANGE ended event for it, then changes
     * track. Because of the doFinally chaining, the track change runs even if fetching state
     * fails, and onNewTrack runs whether or not the change succeeds.
     */
    private fun changeToTrack(index: Int) {
        updatePlaybackState()
            .doOnSuccess { stateInfo ->
                onTrackWillChange(stateInfo)
            }
            .doFinally {
                audioPlayer.changeToTrack(index)
                    .doFinally {
                        onNewTrack()
                    }.subscribeBy()
            }.subscribeBy()
    }

    /**
     * The new mode reaches the session through setPlaybackState, which reads it back from the
     * player.
     */
    private fun setRepeatMode(repeatMode: RepeatMode) {
        audioPlayer.repeatMode = repeatMode
        updatePlaybackState().subscribeBy()
    }

    /**
     * Relative skip from the player's current index, clamped at zero. Example: at entry 0 with
     * offset -1 the target is -1, clamped to 0, so the first track restarts. The will-change event
     * uses the state captured before the change and is sent only after the change succeeds.
     */
    private fun skipCurrentTrackWithOffset(offset: Int) {
        updatePlaybackState().subscribeBy { stateInfo ->
            val nextTocEntryIndex = stateInfo.currentTocEntryIndex + offset
            audioPlayer.changeToTrack(nextTocEntryIndex.coerceIn(0..Int.MAX_VALUE)).subscribeBy {
                onTrackWillChange(stateInfo)
                onNewTrack()
            }
        }
    }

    private fun skipToNext() {
        skipCurrentTrackWithOffset(1)
    }

    /**
     * For music, going back restarts the current track once at least two seconds have played: at
     * 3500 ms it seeks to 0, at 1500 ms it moves to the previous track. Audiobooks always move to
     * the previous track.
     */
    private fun skipToPrevious() {
        audioPlayer.playbackStateInfo().subscribeBy { stateInfo ->
            if (isPlayingMusic && stateInfo.position >= 2.seconds.inWholeMilliseconds) {
                seekTo(0)
            } else {
                skipCurrentTrackWithOffset(-1)
            }
        }
    }

    private fun playbackStateInfo(): Single<AudiobookAudioPlayer.PlaybackStateInfo> =
        audioPlayer.playbackStateInfo()

    /**
     * Runs in the service scope and returns null once onDestroy has cleared that scope. The ended
     * and started events surround the seek only when playback is running, so seeking while paused
     * produces no analytics events.
     */
    private fun seekTo(position: Long): Job? {
        return scope?.launchWithOuterScope {
            val info = audioPlayer.playbackStateInfo().valueOrNull()
            val isPlaying = info?.state == PlaybackStateCompat.STATE_PLAYING
            if (isPlaying) {
                sendPlaybackEndedEvent()
            }
            audioPlayer.seekTo(position).valueOrNull()
            if (isPlaying) {
                sendPlaybackStartedEvent()
            }
        }
    }

    /**
     * Prefers the cover of the current entry and falls back to the TOC-wide cover. The
     * notification is refreshed after the metadata is set, so it is rebuilt from the updated
     * session.
     */
    private fun setMetadata(stateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        val audiobookInfo = currentToc?.info
        val imageURL = currentToc?.entries?.getOrNull(stateInfo.currentTocEntryIndex)?.coverImageUrl ?: currentToc?.coverImageUrl

        setMediaMetadata(
            audiobookInfo = audiobookInfo,
            playbackStateInfo = stateInfo,
            coverArtUrl = imageURL,
            mediaSessionCompat = mediaSession,
            coverImageStore = coverImageStore,
            scope = scope
        ).subscribeBy {
            updateNotification(stateInfo)
        }
    }

    /**
     * The main-thread scope is created first because the session factory, the noisy-receiver
     * collection and seekTo depend on it. Assigning sessionToken here lets browser clients connect
     * to this session. Skip durations for forward and backward come from integer resources.
     */
    override fun onCreate() {
        super.onCreate()
        Log.debug { "" }

        val newScope = CoroutineScope(Dispatchers.Main)
        scope = newScope

        val duration = resources.getInteger(R.integer.audiobooks_skip_forward_duration)
        val backDuration = resources.getInteger(R.integer.audiobooks_skip_backward_duration)

        audioPlayer = AudiobookAudioPlayer(this, duration, backDuration)

        val (session, builder) = MediaSessionFactory.create(
            this, AUDIOBOOK_PLAYER_SERVICE_TAG, { action ->
                userInteractionFunnel(
                    action
                )
            }, newScope, true
        )
        mediaSession = session
        stateBuilder = builder
        sessionToken = mediaSession.sessionToken

        // Attached once the session exists, since the listener's callbacks write to mediaSession.
        audioPlayer.listener = audioPlayerListener

        // The first callback resumes through play. The second requests the state, reports through
        // callback whether it was STATE_PLAYING, and pauses while keeping focus. The third pauses
        // and abandons focus.
        audioFocusManager = AudioPlayerFocusManager(
            this,
            AudioFocusListener(
                ::play,
                { callback ->
                    playbackStateInfo().subscribeBy { stateInfo ->
                        callback(stateInfo.state == PlaybackStateCompat.STATE_PLAYING)
                    }
                    pause(abandonFocus = false)
                },
                { pause() }
            )
        )

        playbackConnectionMonitor = PlaybackConnectionMonitor(NetworkStateProvider(this))

        // Noisy-audio broadcasts pause playback and abandon focus; the collection ends when the
        // scope is cancelled.
        becomingNoisyReceiver = BecomingNoisyReceiver(this)
        becomingNoisyReceiver.didReceiveBroadcast.onEach {
            pause()
        }.launchIn(newScope)

        foregroundServiceHelper = ForegroundServiceHelper(this)

        // A restored connection sends a "connectionupdate" session event with connectionavailable
        // true; resuming playback is left to the separate waitForConnection subscription.
        connectionDisposable = playbackConnectionMonitor.connectionListener.subscribeBy { isConnected ->
            if (isConnected) {
                sendConnectionIsAvailableEvent()
            }
        }
    }

    /**
     * The scope is cancelled first, so pending coroutine work such as seekTo stops before the
     * player and session it uses are released. Each disposable is disposed so that no late result
     * reaches released objects.
     */
    override fun onDestroy() {
        Log.debug { "" }

        scope?.cancel()
        scope = null

        tocUpdateDisposable?.dispose()

        audioPlayer.release()

        mediaSession.setMediaButtonReceiver(null)
        mediaSession.release()

        notificationManager?.cancel(notificationId)

        connectionErrorDisposable?.dispose()
        connectionErrorDisposable = null

        connectionDisposable?.dispose()
        connectionDisposable = null

        notificationDisposable?.dispose()
        notificationDisposable = null

        playbackConnectionMonitor.onDestroy()

        super.onDestroy()
    }

    /**
     * Recognised notification actions call the handlers directly, without going through
     * userInteractionFunnel, so they leave a pending network retry in place. Anything else,
     * including a null intent, goes to MediaButtonReceiver, which turns media button intents into
     * session commands.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (NotificationAction.fromString(intent?.action)) {
            null -> MediaButtonReceiver.handleIntent(mediaSession, intent)
            NotificationAction.PLAY -> play()
            NotificationAction.PAUSE -> pause()
            NotificationAction.REWIND -> rewind()
            NotificationAction.FORWARD -> forward()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Removing the app's task stops playback and then ends the whole process, not just this
     * service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stop()
        exitProcess(0)
    }

    /**
     * Every client gets the same root with no extras, whatever its package or hints.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        return BrowserRoot("audiobooks_empty_root_id", null)
    }

    /**
     * Browsing exposes no items: the root id answers null, and any other id an empty list.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        Log.debug("Parent id: $parentId")
        if (parentId == "audiobooks_empty_root_id") {
            result.sendResult(null)
            return
        }

        result.sendResult(ArrayList<MediaBrowserCompat.MediaItem>())
    }

    /**
     * Nothing happens when extras is null, and unknown action names are ignored. The service's
     * class loader is set on the bundle so that app classes such as PlaybackMetadata can be read
     * from it.
     */
    private fun customAction(action: String?, extras: Bundle?) {
        extras?.apply {
            classLoader = this@AudiobookPlayerService.classLoader
            when (action) {
                "playbackspeed" -> {
                    val speed = getFloat("playbackspeedvalue")
                    // State is pushed again only after the player confirms the new speed, so the
                    // session extrapolates position at the new rate.
                    audioPlayer.setPlaybackSpeed(speed).flatMap {
                        updatePlaybackState()
                    }.subscribeBy()
                }
                "startplayback" -> {
                    startPlayback(this)
                }
            }
        }
    }

    /**
     * Play passes true, which ends any wait-for-network retry when playback starts.
     */
    private fun sendConnectionIsAvailableEvent(clearError: Boolean = false) {
        if (clearError) {
            connectionErrorDisposable?.dispose()
            connectionErrorDisposable = null
        }

        val bundle = Bundle().apply {
            putBoolean("connectionavailable", true)
        }
        sendSessionEvent("connectionupdate", bundle)
    }

    private fun buildNotification(
        toc: Toc,
        stateInfo: AudiobookAudioPlayer.PlaybackStateInfo,
        isPlaying: Boolean,
        startingForeground: Boolean
    ) {
        // The flag stays set across builds until a notification reaches startForeground, so a
        // foreground start requested by an earlier call is still honoured by this one.
        if (startingForeground) {
            waitingForStartForeground = true
        }
        // With no builder nothing is posted, and the flag set above remains set.
        val builder = playingNotificationBuilder.get() ?: return

        val tocEntry = toc.entries.getOrNull(stateInfo.currentTocEntryIndex)
        val previousNotificationDisposable = notificationDisposable
        previousNotificationDisposable?.dispose()

        val data = toc.notificationData(tocEntry)
        notificationDisposable = builder.notification(
            this,
            data,
            mediaSession,
            isPlaying
        ).subscribeBy { notification ->
            if (waitingForStartForeground) {
                startForeground(notificationId, notification)
                waitingForStartForeground = false
            } else {
                // notificationManager is null before startPlayback and after stop; in that case
                // only the channel is configured and nothing is shown.
                NotificationUtils.INSTANCE.configureNotificationChannel(this)
                notificationManager?.notify(notificationId, notification)
            }
        }
    }

    /**
     * Turns player callbacks into session state, notification updates and analytics events.
     */
    private val audioPlayerListener = object : AudiobookAudioPlayer.Listener {
        override fun onTrackWillComplete(stateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
            sendPlaybackEndedEvent(stateInfo, AudiobookPlayerStateContext.TRACK_DID_COMPLETE)
        }

        override fun onBookWillComplete(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo?) {
            sendPlaybackEndedEvent(playbackStateInfo, AudiobookPlayerStateContext.BOOK_WILL_COMPLETE)
        }

        // Releases focus, deactivates the session, publishes the final state with
        // BOOK_DID_COMPLETE, removes the notification and leaves foreground. The service stops
        // itself only if the player reports that it cannot play again.
        override fun onBookDidComplete() {
            audioFocusManager.abandonAudioFocus()

            mediaSession.isActive = false

            updatePlaybackState(AudiobookPlayerStateContext.BOOK_DID_COMPLETE).subscribeBy()
            updateMetadata()

            foregroundServiceHelper.stop(true)
            notificationManager?.cancel(notificationId)

            if (!audioPlayer.isPlayable()) {
                stop()
            }
        }

        // A network-related error sets up a retry that calls play on reconnection; any other error
        // sends a "drmerror" event. In both cases progress ticks, focus, the noisy receiver and
        // foreground are released, and a supplied state is published together with an ended event.
        override fun onPermanentPlayerError(
            error: Throwable,
            playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo?,
            source: ErrorSource,
            customClaims: HashMap<String, String>?
        ) {
            RichieErrorReporting.addBreadcrumb("Got permanent error")

            waitForConnectionOrSendError(error, source, customClaims)

            continuousPositionEventHandler.removeCallbacksAndMessages(null)

            audioFocusManager.abandonAudioFocus()
            becomingNoisyReceiver.unregister()
            foregroundServiceHelper.stop(false)

            playbackStateInfo?.let { stateInfo ->
                setPlaybackState(stateInfo)
                setMetadata(stateInfo)
                sendPlaybackEndedEvent(stateInfo)
            }
        }

        // Each update from the player republishes both the session state and the metadata.
        override fun onDidUpdatePlaybackState(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
            setPlaybackState(playbackStateInfo)
            setMetadata(playbackStateInfo)
        }

        // The supplied state is rewritten as paused before the ended event, so the session shows
        // paused instead of the state at the moment of the error. When no state is supplied, no
        // event is sent.
        override fun onDidResetDueToError(
            error: Exception,
            playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo?
        ) {
            continuousPositionEventHandler.removeCallbacksAndMessages(null)

            val stateInfo = playbackStateInfo?.copy(state = PlaybackStateCompat.STATE_PAUSED)
            stateInfo?.let {
                sendPlaybackEndedEvent(it)
            }
        }

        // Moving into the next track is reported as a started event with TRACK_DID_CHANGE.
        override fun onTrackDidComplete(tocEntry: TocEntry?) {
            onNewTrack()
        }
    }

    private fun onNewTrack() {
        sendPlaybackStartedEvent(AudiobookPlayerStateContext.TRACK_DID_CHANGE)
        updateMetadata()
    }

    private fun onTrackWillChange(stateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        sendPlaybackEndedEvent(stateInfo, AudiobookPlayerStateContext.TRACK_WILL_CHANGE)
    }

    /**
     * The metadata comes from a fresh player state, not from latestPlaybackStateInfo.
     */
    private fun updateMetadata() {
        playbackStateInfo().subscribeBy { stateInfo ->
            setMetadata(stateInfo)
        }
    }

    /**
     * Ends analytics for whatever was playing, then checks in order the guid extra, metadata,
     * library, parsed Guid, book and TOC. The first failure logs, sends an error report with the
     * GUID ("unknown" when absent) as a claim, and returns with currentToc unchanged. Example:
     * tracknumber 2, trackposition 60000, playbackspeedvalue 1.5 and shouldstartplayback true
     * prepare entry 2 one minute in, then play. Missing numeric extras read as 0 or false.
     */
    private fun startPlayback(extras: Bundle) {
        val latestStateInfo = audioPlayer.playbackStateInfoSync()
        if (latestStateInfo != null) {
            sendPlaybackEndedEvent(latestStateInfo)
        }

        val bookGuidString = extras.getString("guid")
        if (bookGuidString == null) {
            val errorMessage = "Could not get GUID when starting playback for book"
            Log.error { errorMessage }
            val errorGUIDString = "unknown"
            val customClaims = Collections.singletonMap("GUID", errorGUIDString)
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", customClaims)
            return
        }

        val trackNumber = extras.getInt("tracknumber")
        val trackPosition = extras.getLong("trackposition")
        // The typed getSerializable overload exists from API 33; older versions cast the untyped
        // result.
        val metadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras.getSerializable("metadata", PlaybackMetadata::class.java)
        } else {
            @Suppress("DEPRECATION")
            extras.getSerializable("metadata") as? PlaybackMetadata
        }
        val playbackSpeed = extras.getFloat("playbackspeedvalue")
        val shouldStartPlayback = extras.getBoolean("shouldstartplayback")
        val repeatModeNumber = extras.getInt("repeatmode")

        if (metadata == null) {
            val errorMessage = "Could not get metadata when starting playback for book"
            Log.error { errorMessage }
            val errorGUIDString = bookGuidString
            val customClaims = Collections.singletonMap("GUID", errorGUIDString)
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", customClaims)
            return
        }

        val library = audiobookLibrary
        if (library == null) {
            val errorMessage = "Could not get library when starting playback for book"
            Log.error { errorMessage }
            val errorGUIDString = bookGuidString
            val customClaims = Collections.singletonMap("GUID", errorGUIDString)
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", customClaims)
            return
        }

        val bookGuid = Guid.newGuid(bookGuidString)
        if (bookGuid == null) {
            val errorMessage = "Could not create guid when starting playback for book"
            Log.error { errorMessage }
            val errorGUIDString = bookGuidString
            val customClaims = Collections.singletonMap("GUID", errorGUIDString)
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", customClaims)
            return
        }

        val book = library.audiobook(bookGuid)
        if (book == null) {
            val errorMessage = "Could not get audiobook when starting playback for book"
            Log.error { errorMessage }
            val errorGUIDString = bookGuid.toString()
            val customClaims = Collections.singletonMap("GUID", errorGUIDString)
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", customClaims)
            return
        }

        val toc = book.latestToc
        if (toc == null) {
            val errorMessage = "Could not get TOC when starting playback for book"
            Log.error { errorMessage }
            val errorGUIDString = bookGuid.toString()
            val customClaims = Collections.singletonMap("GUID", errorGUIDString)
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", customClaims)
            return
        }

        // Replaces the update subscription of the previous book, so only the current book's TOC
        // updates arrive.
        tocUpdateDisposable?.dispose()
        tocUpdateDisposable = book.tocUpdate.subscribeBy { tocUpdate ->
            tocUpdated(bookGuid, tocUpdate.toc, tocUpdate.metadata)
        }

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // A new broadcaster is created for each book, tagged with its GUID string.
        analyticsEventBroadcaster = PlayerAnalyticsEventBroadcaster(this, bookGuidString)

        currentToc = toc
        currentMetadata = metadata
        // The repeat mode extra is the ordinal of RepeatMode
        audioPlayer.repeatMode = RepeatMode.entries[repeatModeNumber]
        // Playback starts only after preparation completes, and only when shouldstartplayback was
        // true.
        audioPlayer.prepareAudiobook(
            toc = toc,
            index = trackNumber,
            position = trackPosition,
            playbackSpeed = playbackSpeed,
            metadata = metadata,
        ).subscribeBy {
            if (shouldStartPlayback) {
                play()
            }
        }
    }

    /**
     * The monitor classifies the error: NO_NETWORK and NETWORK_ERROR count as recoverable, every
     * other reason as permanent.
     */
    private fun waitForConnectionOrSendError(error: Throwable, source: ErrorSource, customClaims: HashMap<String, String>?) {
        val humanReadableErrorSource = when (source) {
            ErrorSource.PLAYER_SETUP -> "Player setup"
            ErrorSource.PLAYER -> "Player"
        }

        when (val reason = playbackConnectionMonitor.errorReason(error)) {
            ErrorReason.NO_NETWORK, ErrorReason.NETWORK_ERROR -> {
                RichieErrorReporting.addBreadcrumb("Determined to be network error, waiting for connection: $reason")

                connectionErrorDisposable?.dispose()
                // The retry fires once: it clears its own reference and calls play, which can
                // still return early if focus is denied.
                connectionErrorDisposable = playbackConnectionMonitor.waitForConnection().subscribeBy {
                    connectionErrorDisposable = null
                    play()
                }

                val bundle = Bundle().apply {
                    putBoolean("connectionavailable", false)
                    putSerializable("errorreason", reason)
                }

                sendSessionEvent("connectionupdate", bundle, error, humanReadableErrorSource, customClaims)
            }
            else -> {
                RichieErrorReporting.addBreadcrumb("Error is determined to be permanent")

                val bundle = Bundle().apply {
                    putSerializable("errorreason", reason)
                }

                sendSessionEvent("drmerror", bundle, error, humanReadableErrorSource, customClaims)
            }
        }
    }

    /**
     * Updates for a book that is no longer current are ignored, and when an update carries no
     * metadata the existing metadata is kept.
     */
    private fun tocUpdated(bookGuid: Guid, updatedToc: Toc, updatedMetadata: PlaybackMetadata?) {
        if (currentToc?.guidString != bookGuid.toString()) {
            return
        }

        currentToc = updatedToc
        if (updatedMetadata != null) {
            currentMetadata = updatedMetadata
        }

        audioPlayer.updateToc(updatedToc, currentMetadata!!)
    }
    /**
     * Runs on each one-second tick: it sends progress analytics, schedules the next tick, then
     * pushes state only when the state, entry index, speed or duration differs from the last one
     * pushed, without rebuilding the notification. Position alone is not compared, since the
     * session state already carries position, speed and update time.
     */
    private fun sendPlaybackProgressEvent() {
        audioPlayer.playbackStateInfo().subscribeBy { stateInfo ->
            with(stateInfo) {
                if (isPlayingMusic) {
                    analyticsEventBroadcaster?.sendTrackPlaybackProgress(guid?.toString(), position)
                } else {
                    analyticsEventBroadcaster?.sendPlaybackProgress(position, guid?.takeIf { currentMetadata is PlaybackMetadata.PerTrack }?.toString())
                }
            }

            updatePositionEventHandler()

            when {
                latestPlaybackStateInfo?.state != stateInfo.state -> setPlaybackState(stateInfo, shouldUpdateNotification = false)
                latestPlaybackStateInfo?.currentTocEntryIndex != stateInfo.currentTocEntryIndex -> setPlaybackState(stateInfo, shouldUpdateNotification = false)
                stateInfo.speed != latestPlaybackStateInfo?.speed -> setPlaybackState(stateInfo, shouldUpdateNotification = false)
                stateInfo.duration != latestPlaybackStateInfo?.duration -> setPlaybackState(stateInfo, shouldUpdateNotification = false)
            }
        }
    }

    /**
     * Publishes STATE_NONE and ends analytics from the last pushed state, then forgets it. With no
     * state recorded it only logs a warning and leaves any pending tick in place.
     */
    private fun sendPlaybackEndedPermanentlyEvent() {
        val stateInfo = latestPlaybackStateInfo
        if (stateInfo == null) {
            Log.warn { "No saved playback state info" }
            return
        }
        setPlaybackState(stateInfo.copy(state = PlaybackStateCompat.STATE_NONE))

        analyticsEventBroadcaster?.sendPlaybackEnded(stateInfo.position, stateInfo.guid?.takeIf { currentMetadata is PlaybackMetadata.PerTrack }?.toString())
        latestPlaybackStateInfo = null

        continuousPositionEventHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Sends started analytics, starts the one-second tick chain and publishes the state with the
     * optional context.
     */
    private fun sendPlaybackStartedEvent(context: AudiobookPlayerStateContext? = null) {
        audioPlayer.playbackStateInfo().subscribeBy { stateInfo ->
            with(stateInfo) {
                if (isPlayingMusic) {
                    analyticsEventBroadcaster?.sendTrackPlaybackStarted(guid?.toString(), position)
                } else {
                    analyticsEventBroadcaster?.sendPlaybackStarted(position, guid?.takeIf { currentMetadata is PlaybackMetadata.PerTrack }?.toString())
                }
            }
            updatePositionEventHandler()
            setPlaybackState(stateInfo, context = context)
        }
    }

    /**
     * A supplied state is used directly; otherwise the player is queried. Either way the work goes
     * through sendEndedEvent.
     */
    private fun sendPlaybackEndedEvent(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo? = null, context: AudiobookPlayerStateContext? = null) {
        if (playbackStateInfo != null) {
            sendEndedEvent(context, playbackStateInfo)
            return
        }

        audioPlayer.playbackStateInfo().subscribeBy { stateInfo ->
            sendEndedEvent(context, stateInfo)
        }
    }

    /**
     * Pending progress ticks are cancelled before the state is published, so no progress event
     * follows an ended one.
     */
    private fun sendEndedEvent(context: AudiobookPlayerStateContext?, stateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        with(stateInfo) {
            if (isPlayingMusic) {
                analyticsEventBroadcaster?.sendTrackPlaybackEnded(guid?.toString(), position)
            } else {
                analyticsEventBroadcaster?.sendPlaybackEnded(position, guid?.takeIf { currentMetadata is PlaybackMetadata.PerTrack }?.toString())
            }
        }

        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        setPlaybackState(stateInfo, context = context)
    }

    /**
     * Exception details are added only when an error is given; errorsource and extracontext are
     * written on every call, as null when not supplied.
     */
    private fun sendSessionEvent(
        event: String,
        bundle: Bundle,
        error: Throwable? = null,
        errorSource: String? = null,
        customClaims: HashMap<String, String>? = null
    ) {
        error?.let {
            bundle.putString("exceptionmessage", it.message ?: "no message in exception")
            bundle.putString("exceptionclassname", it.javaClass.name)
        }
        bundle.putString("errorsource", errorSource)
        bundle.putSerializable("extracontext", customClaims)

        mediaSession.sendSessionEvent(event, bundle)
    }

    /**
     * Keeps a single pending tick: for example, a start at time t schedules a tick at t + 1 s, and
     * that tick schedules the next one.
     */
    private fun updatePositionEventHandler() {
        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        continuousPositionEventHandler.postDelayed(1.seconds.inWholeMilliseconds) {
            sendPlaybackProgressEvent()
        }
    }

    private companion object {
        /**
         * Passed to MediaSessionFactory when the session is created.
         */
        private const val AUDIOBOOK_PLAYER_SERVICE_TAG = "AudiobookPlayerService"
    }
}
