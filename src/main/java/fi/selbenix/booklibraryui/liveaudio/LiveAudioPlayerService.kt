/*
 * Runs live audio playback as a media browser service. It owns a LiveAudioMediaPlayer and a media
 * session, and turns notification intents, media buttons, session callbacks and audio focus
 * changes into play, pause, seek and stop calls on that player. Playback begins only through the
 * "startplayback" custom action, which stores metadata, gets the notification manager, prepares
 * the player and requests focus. Player state comes back on a main-thread scope, debounced, and
 * updates the session's playback state, its metadata and a notification. The first notification
 * built after play() promotes the service to the foreground.
 */
package fi.selbenix.booklibraryui.liveaudio

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import fi.selbenix.booklibraryui.NotificationUtils
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.CoverImageStore
import fi.selbenix.booklibraryui.sharedaudio.AudioFocusListener
import fi.selbenix.booklibraryui.sharedaudio.BecomingNoisyReceiver
import fi.selbenix.booklibraryui.sharedaudio.ForegroundServiceHelper
import fi.selbenix.booklibraryui.sharedaudio.MediaSessionFactory
import fi.selbenix.booklibraryui.sharedaudio.NotificationAction
import fi.selbenix.booklibraryui.sharedaudio.PlayingNotificationBuilder
import fi.selbenix.booklibraryui.sharedaudio.UserAction
import fi.selbenix.booklibraryui.sharedaudio.notificationData
import fi.selbenix.booklibraryui.sharedaudio.setMediaMetadata
import fi.selbenix.common.Log
import fi.selbenix.common.audio.AudioPlayerFocusManager
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.disposables.Disposable
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class LiveAudioPlayerService : MediaBrowserServiceCompat() {

    /**
     * Fixed per instance from the clock at creation, so notify, startForeground and cancel all
     * address the same notification.
     */
    private val notificationId: Int = System.currentTimeMillis().toInt()
    private val playingNotificationBuilder: ProviderSingleWrapper<PlayingNotificationBuilder> = Provider.playingNotificationBuilder
    private val coverImageStore: ProviderSingleWrapper<CoverImageStore> = Provider.coverImageStore

    /**
     * Null until startPlayback and reset to null by stop, so notifications are only posted between
     * those calls.
     */
    private var notificationManager: NotificationManager? = null
    private var scope: CoroutineScope? = null
    private lateinit var audioPlayer: LiveAudioMediaPlayer
    private lateinit var audioFocusManager: AudioPlayerFocusManager
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var stateBuilder: PlaybackStateCompat.Builder
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    private lateinit var foregroundServiceHelper: ForegroundServiceHelper
    /**
     * Set by play() and cleared once a notification has been passed to startForeground; stop()
     * checks it to make that call itself.
     */
    private var waitingForStartForeground: Boolean = false
    /**
     * Disposed before each new build, so only the newest build can post.
     */
    private var notificationDisposable: Disposable? = null
    /**
     * Set by startPlayback; when present, each playback update re-applies it to the session.
     */
    private var metadata: LiveAudioMetadata? = null

    override fun onCreate() {
        super.onCreate()

        val tokenScope = CoroutineScope(Dispatchers.Main)
        val scope = tokenScope
        this.scope = tokenScope

        audioPlayer = LiveAudioMediaPlayer(this)

        // Rapid state changes are coalesced before updating the session and notification
        audioPlayer.playbackStateUpdates.debounce(100).onEach(::onPlaybackStateUpdate).launchIn(scope)
        audioPlayer.errors.onEach(::handleError).launchIn(scope)

        // All session callbacks go to userInteractionFunnel on this scope, and the returned
        // builder is reused for every later playback state.
        val (mediaSession, stateBuilder) = MediaSessionFactory.create(
                context = this,
                logTag = "AudiobookPlayerService",
                onUserAction = this@LiveAudioPlayerService::userInteractionFunnel,
                coroutineScope = scope,
                withSkipActions = false,
        )
        this.mediaSession = mediaSession
        this.stateBuilder = stateBuilder
        // Publishing the token lets media browser clients connect to this session.
        sessionToken = mediaSession.sessionToken


        // The first callback resumes through play(). The second passes whether the player is
        // playing to the function it receives, then pauses but keeps focus. The third pauses and
        // gives up focus.
        audioFocusManager = AudioPlayerFocusManager(
                this,
                AudioFocusListener(
                        { play() },
                        { play -> play(audioPlayer.playbackState()?.state == PlaybackStateCompat.STATE_PLAYING); pause(false) },
                        { pause(true) }))
        becomingNoisyReceiver = BecomingNoisyReceiver(this)

        // The receiver is registered only between play() and pause or stop.
        becomingNoisyReceiver.didReceiveBroadcast.onEach {
            pause()
        }.launchIn(scope)

        foregroundServiceHelper = ForegroundServiceHelper(this)
    }

    override fun onDestroy() {
        // Cancelling the scope first stops the collectors, so no debounced update reaches the
        // session after it is released.
        scope?.cancel()
        scope = null
        audioPlayer.stop()
        mediaSession.setMediaButtonReceiver(null)
        mediaSession.release()
        notificationManager?.cancel(notificationId)
        super.onDestroy()
    }

    /**
     * Every client gets the same fixed root, whatever its package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot("audiobooks_empty_root_id", null)
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem?>?>) {
        Log.debug { "Parent id: $parentId" }
        // Nothing is browsable: the root gets null and any other parent id an empty list.
        if ("audiobooks_empty_root_id" == parentId) {
            result.sendResult(null)
            return
        }
        result.sendResult(ArrayList())
        return
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An absent or unknown action maps to null, and the intent goes to MediaButtonReceiver,
        // which passes media button key events to the session callback.
        when (NotificationAction.fromString(intent?.action)) {
            NotificationAction.PLAY -> play()
            NotificationAction.PAUSE -> pause()
            NotificationAction.REWIND -> rewind()
            NotificationAction.FORWARD -> forward()
            null -> MediaButtonReceiver.handleIntent(mediaSession, intent)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Only the player is stopped; session, focus and notification stay as they are.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        audioPlayer.stop()
    }

    /**
     * Focus callbacks pass false to keep focus while paused; user and noisy pauses use the default
     * and release it.
     */
    private fun pause(abandonFocus: Boolean = true) {
        if (abandonFocus) {
            audioFocusManager.abandonAudioFocus()
        }
        audioPlayer.pause()
        becomingNoisyReceiver.unregister()
    }

    /**
     * If focus is refused, nothing changes and false is returned. On success the session becomes
     * active, which updateNotification requires, and the next notification will promote the
     * service.
     */
    private fun play(): Boolean {
        if (audioFocusManager.requestAudioFocus()) {
            audioPlayer.play()
            mediaSession.isActive = true
            becomingNoisyReceiver.register()
            waitingForStartForeground = true
            return true
        } else {
            return false
        }
    }

    private fun rewind() {
        audioPlayer.skipBackward()
    }

    private fun forward() {
        audioPlayer.skipForward()
    }

    private fun userInteractionFunnel(action: UserAction) {
        // The trailing also makes the when an expression, so every UserAction needs a branch.
        // Queue item and repeat mode requests are ignored.
        when (action) {
            is UserAction.Play -> play()
            is UserAction.Stop -> stop()
            is UserAction.Pause -> pause()
            is UserAction.SkipToPrevious, is UserAction.Rewind -> rewind()
            is UserAction.SkipToNext, is UserAction.FastForward -> forward()
            is UserAction.SeekTo -> seekTo(action.position)
            is UserAction.CustomAction -> customAction(action.action, action.extras)
            is UserAction.SkipToQueueItem -> {
            }
            is UserAction.SetRepeatMode -> {
            }
        }.also { /* enforce exhaustive */ }
    }

    private fun seekTo(position: Long) {
        audioPlayer.seekTo(position)
    }

    private fun customAction(action: String?, extras: Bundle?) {
        // Without extras every custom action is ignored.
        if (extras == null) {
            return
        }
        // The service's class loader is set so LiveAudioMetadata can be deserialized from the
        // bundle.
        extras.classLoader = classLoader
        when (action) {
            "playbackspeed" -> {
                val speed = extras.getFloat("playbackspeedvalue")
                // Checks the shared player's metadata, not this service's field. With no player
                // instance the request is dropped, and live streams keep their speed.
                val metadata = LiveAudioPlayer.instance?.metadata ?: return
                if (!metadata.isLive) {
                    audioPlayer.setPlaybackSpeed(speed)
                }
            }
            "startplayback" -> {
                // From API 33 the typed getSerializable is used; before that, as? turns a missing
                // or wrongly typed value into null.
                val provider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getSerializable("extra_audio_metadata", LiveAudioMetadata::class.java)
                } else {
                    extras.getSerializable("extra_audio_metadata") as? LiveAudioMetadata
                }
                // Metadata from the extras wins, then the shared player's; with neither, the
                // action is logged and dropped.
                startPlayback(metadata = provider
                        ?: LiveAudioPlayer.instance?.metadata ?: run {
                            Log.error { "Live audio metadata is not available" }
                            return
                        })
            }
            else -> {
            }
        }
    }

    private fun stop() {
        audioFocusManager.abandonAudioFocus()
        audioPlayer.stop()
        mediaSession.setActive(false)
        becomingNoisyReceiver.unregister()
        // If stop arrives before any notification promoted the service after play(), a placeholder
        // notification makes that startForeground call first.
        if (waitingForStartForeground) {
            startForeground(notificationId, playingNotificationBuilder.get()?.dummyNotificationForServiceStop(this))
        }
        stopSelf()
        foregroundServiceHelper.stop(true)
        notificationManager?.cancel(notificationId)
        notificationManager = null
    }

    /**
     * Controllers receive errors as a "drmerror" session event with the message, or fallback text,
     * and the exception class name.
     */
    private fun handleError(error: Throwable) {
        val extraBundle = Bundle()
        extraBundle.putString("exceptionmessage", error.message ?: "no message in exception")
        extraBundle.putString("exceptionclassname", error.javaClass.name)
        mediaSession.sendSessionEvent("drmerror", extraBundle)
    }

    private fun onPlaybackStateUpdate(state: LiveAudioMediaPlayer.PlaybackState) {
        Log.debug { "$state" }
        // The elapsed-realtime stamp lets controllers extrapolate position from the reported
        // position and speed.
        stateBuilder.setState(state.state, state.position.toLong(), state.speed, SystemClock.elapsedRealtime())
                .setExtras(Bundle().also {
                    it.putSerializable("extra_audio_metadata", state.metadata)
                    it.putSerializable("extra_now_playing", state.nowPlaying)
                })
        val compatState = stateBuilder.build()
        // Live streams get no duration. Re-applying starts an asynchronous update that rebuilds
        // the notification again on success.
        metadata?.let {
            setMetadata(metadata = it, duration = if (it.isLive) null else state.duration)
        }
        mediaSession.setPlaybackState(compatState)

        updateNotification(state)
    }

    private fun startPlayback(metadata: LiveAudioMetadata) {
        this.metadata = metadata

        setMetadata(metadata)

        // The manager must be set before play() so the notification built afterwards can be posted
        // and promote the service.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        audioPlayer.prepareForPlayback(metadata)

        play()
    }

    private fun setMetadata(metadata: LiveAudioMetadata, duration: Int? = null) {
        // On success the notification is rebuilt from the player's current state to show the new
        // metadata.
        setMediaMetadata(
                metadata = metadata,
                durationInMs = duration,
                mediaSessionCompat = mediaSession,
                coverImageStore = coverImageStore,
                scope = scope,
        ).subscribeBy(onSuccess = {
            audioPlayer.playbackState()?.let { currentState ->
                updateNotification(currentState)
            }
        })
    }

    private fun updateNotification(state: LiveAudioMediaPlayer.PlaybackState) {
        // An inactive session means play() has not succeeded or stop() ran, so no notification is
        // shown.
        if (!mediaSession.isActive) {
            return
        }
        buildNotification(state.state == PlaybackStateCompat.STATE_PLAYING)
    }

    private fun buildNotification(playing: Boolean) {
        // Content comes from the shared player's metadata, not the metadata field; without it or a
        // builder, nothing is built.
        val metadata = currentMetadata() ?: return
        val builder = playingNotificationBuilder.get() ?: return
        notificationDisposable?.dispose()
        // The builder may emit more than once. The first emission after play() configures the
        // channel, posts and calls startForeground; later ones only update the posted
        // notification.
        notificationDisposable = builder.notification(
                        this,
                        metadata.notificationData(),
                        mediaSession,
                        playing,
                ).subscribeBy(
                onNext = {
                    if (waitingForStartForeground) {
                        NotificationUtils.INSTANCE.configureNotificationChannel(this)
                        notificationManager?.notify(notificationId, it)
                        startForeground(notificationId, it)
                        waitingForStartForeground = false
                    } else {
                        notificationManager?.notify(notificationId, it)
                    }
                })
    }

    private fun currentMetadata(): LiveAudioMetadata? = LiveAudioPlayer.instance?.metadata
}
