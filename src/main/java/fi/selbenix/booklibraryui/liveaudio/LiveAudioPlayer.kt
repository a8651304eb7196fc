/*
 * Controls audio playback held by LiveAudioPlayerService from the client side, and reports what
 * that service is doing. The first call that needs the service connects a MediaBrowserCompat to
 * it, then builds a MediaControllerCompat from the session token and registers a callback on it.
 * The callback pairs the newest playback state with the newest metadata, waits 200 ms for changes
 * to settle, maps the pair to a State, and sends it to analytics and the stateEvents flow.
 * Commands go through the controller's transport controls, so they do nothing until the connection
 * exists; startPlayback waits for the connection first. Session error events and full-screen
 * requests go out through Rx subjects, and the playback speed is stored in shared preferences.
 */
package fi.selbenix.booklibraryui.liveaudio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import fi.selbenix.booklibraryui.audiobooks.PlaybackSpeed
import fi.selbenix.booklibraryui.audiobooks.PlaybackSpeedProvider
import fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.asyncWithOuterScope
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.Serializable

class LiveAudioPlayer(private val context: Context, tokenProvider: TokenProvider) : BaseAudioPlayer {
    companion object {
        /**
         * Set in init, so it points to the most recently constructed player; building another
         * player replaces it.
         */
        var instance: LiveAudioPlayer? = null
            private set
    }

    /**
     * Can be replaced at runtime through updateTokenProvider.
     */
    var tokenProvider: TokenProvider = tokenProvider
        private set

    /**
     * Implements both kotlinx and java.io serialization, so it can be encoded by
     * kotlinx.serialization or put into a Bundle.
     */
    @Serializable
    data class Error(
        val message: String,
        val exceptionClassName: String,
    ) : java.io.Serializable

    /**
     * Every state carries the same Metadata; postState leaves position and duration null for live
     * streams.
     */
    sealed interface State {
        data class Metadata(
            val audioMetadata: LiveAudioMetadata,
            val position: Long?,
            val duration: Long?,
        )

        /**
         * Shared by every state variant, so a collector can read the metadata without checking
         * which state it got.
         */
        val metadata: Metadata

        data class Stopped(override val metadata: Metadata) : State
        data class Paused(override val metadata: Metadata) : State
        data class Playing(override val metadata: Metadata) : State
        data class Buffering(override val metadata: Metadata) : State
        data class Unknown(override val metadata: Metadata) : State
    }

    /**
     * Commands that runAction turns into transport-control calls.
     */
    internal sealed interface Action {
        data class SetPlaybackSpeed(val speed: PlaybackSpeed) : Action
        data object SkipForward : Action
        data object SkipBackward : Action
        data class SeekTo(val position: Long) : Action
    }

    /**
     * With a buffer of 10 and DROP_OLDEST, tryEmit never fails, and a slow collector loses the
     * oldest states instead of blocking the emitter.
     */
    private val _stateEvents = MutableSharedFlow<State>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * PublishSubject delivers only to subscribers present at emission time, so nothing is replayed
     * to late subscribers.
     */
    private val openFullScreenPlayerPublisher: PublishSubject<Intent> = PublishSubject.create()
    private val errorsPublisher: PublishSubject<Error> = PublishSubject.create()

    private val preferences: SharedPreferences = AndroidVersionUtils.legacyPreferences(context)

    /**
     * Analytics reads the position lazily through this lambda, so it always sees the controller's
     * current value.
     */
    private val analytics = LiveAudioAnalytics(
        currentPosition = { getPosition() },
    )

    // Service and related entities

    private var mediaBrowser: Deferred<MediaBrowserCompat>? = null
    /**
     * Null until onMediaBrowserConnected runs; every command uses a safe call and does nothing
     * before then.
     */
    private var mediaController: MediaControllerCompat? = null

    /**
     * Reuses the stored Deferred when one exists, so later calls only await the same connection.
     * Otherwise it creates the browser and suspends until the connection callback resumes with the
     * browser or with an exception, which await rethrows to the caller.
     */
    private suspend fun ensureMediaBrowser() {
        val instance = mediaBrowser
        if (instance != null)
            instance.await()
        else {
            // Declared before the callback so that onConnected can reach the browser, which is
            // only built after the callback object exists.
            var instance: MediaBrowserCompat? = null
            val deferredInstance = Scopes.main.asyncWithOuterScope {
                suspendCoroutine<MediaBrowserCompat> { continuation ->
                    val callback = object : MediaBrowserCompat.ConnectionCallback() {
                        override fun onConnected() {
                            Log.debug { "Media browser connected." }

                            val instance = instance
                            if (instance != null) {
                                onMediaBrowserConnected(instance)
                                continuation.resume(instance)
                            } else {
                                continuation.resumeWithException(Exception("Media browser connected but was unusable"))
                            }
                        }

                        override fun onConnectionFailed() {
                            Log.error { "Could not connect to media browser." }

                            // Clears the failed Deferred, so the next ensureMediaBrowser call
                            // tries a new connection instead of awaiting the same failure.
                            mediaBrowser = null
                            continuation.resumeWithException(Exception("Could not create media browser"))
                        }
                    }

                    // connect() starts at once, but the result comes later through one of the
                    // callback methods above.
                    instance = MediaBrowserCompat(
                        context,
                        ComponentName(context, LiveAudioPlayerService::class.java),
                        callback,
                        null
                    ).apply { connect() }
                }
            }
            mediaBrowser = deferredInstance
            deferredInstance.await()
        }
    }

    /**
     * Publishes an error only when the extras hold both the message and the class name; if either
     * is missing, the event is dropped without a log.
     */
    private fun handleError(extras: Bundle) {
        val message = extras.getString("exceptionmessage")
            ?: return

        val exceptionClassName = extras.getString("exceptionclassname")
            ?: return

        errorsPublisher.onNext(Error(message, exceptionClassName))
    }

    /**
     * The callback is registered before the controller is stored, so state updates can arrive as
     * soon as the controller becomes usable.
     */
    private fun onMediaBrowserConnected(mediaBrowser: MediaBrowserCompat) {
        val mediaSession = mediaBrowser.sessionToken
        val mediaController = MediaControllerCompat(context, mediaSession)
        mediaController.registerCallback(controllerCallback)

        this@LiveAudioPlayer.mediaController = mediaController
    }

    // State

    var metadata: LiveAudioMetadata? = null
        private set

    /**
     * Cancelling the pending job means only the last update within 200 ms is published. For
     * example, PLAYING followed 100 ms later by PAUSED emits only Paused.
     */
    private fun postState(state: PlaybackStateCompat?, metadata: MediaMetadataCompat?) {
        if (state != null && metadata != null) {
            debouncePostStateJob?.cancel()

            // Debounce updates so that quickly changing states settle before being published.
            debouncePostStateJob = Scopes.main.launchWithOuterScope {
                delay(200)

                val extras = state.extras
                if (extras != null) {
                    // From API 33 on, the typed getSerializable overload is used, and the untyped
                    // one is deprecated.
                    val liveAudioMetadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getSerializable("extra_audio_metadata", LiveAudioMetadata::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getSerializable("extra_audio_metadata") as? LiveAudioMetadata
                    }

                    // If the state extras have no metadata, nothing is emitted for this update.
                    if (liveAudioMetadata != null) {
                        // For a live stream, position and duration are both null. For on-demand
                        // audio, position comes from the playback state and duration from the
                        // metadata.
                        val partialState = State.Metadata(
                            audioMetadata = liveAudioMetadata,
                            position = if (liveAudioMetadata.isLive)
                                null
                            else
                                state.position,
                            duration = if (!liveAudioMetadata.isLive)
                                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                            else
                                null,
                        )
                        // Any other platform state, such as STATE_ERROR or STATE_NONE, becomes
                        // Unknown.
                        val newState = when (state.state) {
                            PlaybackStateCompat.STATE_BUFFERING -> State.Buffering(partialState)
                            PlaybackStateCompat.STATE_PLAYING -> State.Playing(partialState)
                            PlaybackStateCompat.STATE_STOPPED -> State.Stopped(partialState)
                            PlaybackStateCompat.STATE_PAUSED -> State.Paused(partialState)
                            else -> State.Unknown(partialState)
                        }
                        analytics.stateUpdate(newState)
                        _stateEvents.tryEmit(newState)
                    }
                }
            }
        } else {
            Log.debug { "Both state and metadata not available, ignoring." }
        }
    }

    /**
     * Metadata and playback state arrive in separate callbacks, so the latest of each is kept to
     * pair with the next change of the other.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        private var latestMetadata: MediaMetadataCompat? = null
        private var latestState: PlaybackStateCompat? = null

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            latestMetadata = metadata
            postState(latestState, metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            latestState = state
            postState(state, latestMetadata)
        }

        override fun onSessionEvent(event: String, extras: Bundle) {
            when (event) {
                "drmerror" -> handleError(extras)
            }
        }
    }

    // Commands

    private var shouldStartPlayback = false
    /**
     * The request flag is cleared before the controller check, so a request made while no
     * controller exists is dropped, not retried later.
     */
    private fun startPlaybackIfPossible() {
        if (!shouldStartPlayback) {
            Log.debug { "Playback has not been requested." }
            return
        }

        shouldStartPlayback = false

        val controller = mediaController
        if (controller == null) {
            Log.error { "Media controller is not available." }
            return
        }

        val bundle = Bundle()
        metadata?.let {
            bundle.putSerializable("extra_audio_metadata", it)
        }

        controller.transportControls.sendCustomAction("startplayback", bundle)
    }

    /**
     * Holds the pending debounced publish from postState so a newer update can cancel it.
     */
    private var debouncePostStateJob: Job? = null

    /**
     * Without a controller, every action does nothing, except that SetPlaybackSpeed still saves
     * the speed.
     */
    internal fun runAction(action: Action) {
        when (action) {
            is Action.SeekTo -> {
                mediaController?.transportControls?.seekTo(action.position)
            }
            is Action.SkipBackward -> {
                mediaController?.transportControls?.rewind()
            }
            is Action.SkipForward -> {
                mediaController?.transportControls?.fastForward()
            }
            is Action.SetPlaybackSpeed -> {
                // The speed is saved first and then read back through playbackSpeed, so the value
                // sent to the service matches the stored one.
                setPlaybackSpeed(action.speed)

                val bundle = Bundle()
                bundle.putFloat("playbackspeedvalue", playbackSpeed.floatValue)
                mediaController?.transportControls?.sendCustomAction("playbackspeed", bundle)
            }
        }
    }

    val analyticsEvents = analytics.analyticsEvents

    /**
     * Returns the launched Job so the caller can wait for or cancel the start sequence.
     */
    fun startPlayback(metadata: LiveAudioMetadata, fullScreen: Boolean): Job {
        return Scopes.main.launchWithOuterScope {
            fun startFromBeginning(metadata: LiveAudioMetadata) {
                shouldStartPlayback = true
                startPlaybackIfPossible()

                if (!metadata.isLive) {
                    // Speed is applied only to on-demand audio; live streams play at their own
                    // rate.
                    runAction(Action.SetPlaybackSpeed(playbackSpeed))
                }
            }

            try {
                ensureMediaBrowser()
            } catch (exception: Exception) {
                // When the connection fails, the method returns early and the full-screen player
                // is not opened.
                Log.error(exception)
                return@launchWithOuterScope
            }

            //If the metadata is different, start playback from the beginning
            //If the metadata is the same, resume if paused, or start from the beginning
            //if it was left with no state, stopped, buffering, in error or connecting
            if (this@LiveAudioPlayer.metadata != metadata) {
                this@LiveAudioPlayer.metadata = metadata
                startFromBeginning(metadata)
            } else {
                // PLAYING, a missing controller and any other state fall through to the empty
                // branch, so a repeated request for the current item changes nothing.
                when (mediaController?.playbackState?.state) {
                    PlaybackStateCompat.STATE_PAUSED -> {
                        mediaController?.transportControls?.play()
                    }

                    PlaybackStateCompat.STATE_NONE,
                    PlaybackStateCompat.STATE_STOPPED,
                    PlaybackStateCompat.STATE_ERROR,
                    PlaybackStateCompat.STATE_CONNECTING,
                    PlaybackStateCompat.STATE_BUFFERING,
                    -> {
                        startFromBeginning(metadata)
                    }

                    else -> {}
                }
            }
            // The full-screen request is sent only after the playback decision has been made.
            if (fullScreen) {
                openFullscreenPlayer()
            }
        }
    }

    val stateEvents: SharedFlow<State> = _stateEvents.asSharedFlow()

    override fun pause() {
        mediaController?.transportControls?.pause()
    }

    override fun stop() {
        mediaController?.transportControls?.stop()
    }

    /**
     * Buffering counts as not playing.
     */
    override fun isPlaying(): Boolean = when (mediaController?.playbackState?.state) {
        PlaybackStateCompat.STATE_PLAYING -> true
        else -> false
    }

    val openFullScreenPlayer: Observable<Intent> = openFullScreenPlayerPublisher

    /**
     * Only publishes the intent; a subscriber to openFullScreenPlayer has to start the activity.
     */
    fun openFullscreenPlayer() {
        val intent = Intent(context, LiveAudioPlayerActivity::class.java)
        openFullScreenPlayerPublisher.onNext(intent)
    }

    /**
     * Any state other than PLAYING, including buffering and paused, leads to play().
     */
    override fun togglePlay() {
        if (mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            mediaController?.transportControls?.pause()
        } else {
            mediaController?.transportControls?.play()
        }
    }

    fun updateTokenProvider(newTokenProvider: TokenProvider) {
        tokenProvider = newTokenProvider
    }

    val errors: Observable<Error> = errorsPublisher

    /**
     * Runs after the property initializers above, so the shared instance is set only once the
     * player is fully built.
     */
    init {
        instance = this
    }

    /**
     * Reads the controller's current metadata directly, with no check for live streams, unlike
     * State.Metadata.
     */
    val duration: Long? get() {
        val metadata = mediaController?.metadata ?: return null
        return metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
    }

    val playbackState: PlaybackStateCompat? get() = mediaController?.playbackState

    fun getPosition(): Long? = mediaController?.playbackState?.position

    /**
     * The speed is stored by its ordinal. apply() updates the in-memory preferences at once, so
     * playbackSpeed reads the new value right away.
     */
    private fun setPlaybackSpeed(speed: PlaybackSpeed) {
        val editor = preferences.edit()
        editor.putInt("RichieAudiobooksPlaybackSpeed", speed.ordinal)
        editor.apply()
    }

    internal val playbackSpeed: PlaybackSpeed
        get() {
            // The stored ordinal, or the default speed's ordinal when none has been saved, is used
            // as an index into PlaybackSpeedProvider.speeds.
            return PlaybackSpeedProvider.speeds[preferences.getInt("RichieAudiobooksPlaybackSpeed", PlaybackSpeedProvider.default.ordinal)]
        }
}
