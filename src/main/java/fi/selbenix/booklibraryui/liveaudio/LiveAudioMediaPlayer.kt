/*
 * Wraps an ExoPlayer for one live or on-demand audio stream and publishes its state as
 * PlaybackState snapshots on shared flows. prepareForPlayback throws away any earlier player,
 * builds a new ExoPlayer that fetches over HTTP with the app user agent, and wraps it in
 * MediaPlayerWrapper. The listener it installs turns every player event into a fresh snapshot from
 * playbackState(). The fields player, metadata and nowPlaying are read by every control method;
 * with no player those methods do nothing, and seeking or skipping is ignored when the metadata is
 * marked live.
 */
package fi.selbenix.booklibraryui.liveaudio

import android.content.Context
import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper
import fi.selbenix.booklibraryui.sharedaudio.loadControl
import fi.selbenix.common.Log
import fi.selbenix.common.UserAgent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@UnstableApi
internal class LiveAudioMediaPlayer(private val context: Context) {
    /**
     * Null until prepareForPlayback runs and again after stop().
     */
    private var player: MediaPlayerWrapper? = null
    /**
     * Unlike player, stop() leaves this set, which lets play() rebuild a player from it.
     */
    private var metadata: LiveAudioMetadata? = null
    /** What the stream says is playing on it now (its ICY or ID3 title and artist). */
    private var nowPlaying: LiveAudioNowPlaying? = null

    /**
     * With no replay and ten slots that drop the oldest, tryEmit from the listener never fails or
     * suspends; slow collectors lose the oldest items, and new collectors see only later ones.
     */
    private val _playbackStateUpdates = MutableSharedFlow<PlaybackState>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /** Playback state updates, does not replay past states. */
    val playbackStateUpdates: SharedFlow<PlaybackState> = _playbackStateUpdates.asSharedFlow()

    private val _errors = MutableSharedFlow<PlaybackException>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /** Errors, does not replay past errors. */
    val errors: SharedFlow<PlaybackException> = _errors.asSharedFlow()

    /**
     * Handed to MediaPlayerWrapper and only logs.
     */
    private val errorCallback: (Exception) -> Unit = { error ->
        Log.error(error)
    }

    /**
     * stop() first releases the previous player, so only one exists at a time, and nowPlaying is
     * cleared so the old stream's title is not reported for the new one.
     */
    fun prepareForPlayback(metadata: LiveAudioMetadata) {
        stop()
        this.metadata = metadata
        nowPlaying = null

        // Every HTTP request for the stream carries the app's user agent.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(UserAgent.getUserAgent(context))
        }

        val extractorsFactory = DefaultDataSource.Factory(context)

        val mediaSourceFactory = DefaultMediaSourceFactory(
            extractorsFactory
        ).setDataSourceFactory(httpDataSourceFactory)

        val playerBuilder = ExoPlayer.Builder(context).apply {
            setLoadControl(loadControl())
            // Holds the wake and Wi-Fi locks that network streaming needs while playback runs.
            setWakeMode(C.WAKE_MODE_NETWORK)
            setMediaSourceFactory(mediaSourceFactory)
        }

        val oldExoplayer = playerBuilder.build().apply {
            addListener(playerEventListener())
        }

        val mediaItem: MediaItem = MediaItem.Builder().apply {
            metadata.url?.let { setUri(Uri.parse(it)) }
        }.build()

        oldExoplayer.setMediaItem(mediaItem)
        // Starts loading only; sound begins when play() calls start().
        oldExoplayer.prepare()

        player = MediaPlayerWrapper(
            mediaPlayer = oldExoplayer,
            errorCallback = errorCallback
        )
    }

    /**
     * Each callback ignores the value it receives and emits a full snapshot, so every update is
     * complete; if playbackState() returns null, nothing is emitted.
     */
    private fun playerEventListener(): Player.Listener {
        return object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                Log.debug { "Is playing: $isPlaying" }
                playbackState()?.let { state ->
                    _playbackStateUpdates.tryEmit(state)
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                Log.debug { "State: $playbackState" }
                playbackState()?.let { state ->
                    _playbackStateUpdates.tryEmit(state)
                }
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                Log.debug { "" }
                playbackState()?.let { state ->
                    _playbackStateUpdates.tryEmit(state)
                }
            }

            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                // Set before the snapshot is taken, so the emitted state carries the new title.
                nowPlaying = mediaMetadata.toLiveAudioNowPlaying()
                playbackState()?.let { state ->
                    _playbackStateUpdates.tryEmit(state)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.error(error)
                playbackState()?.let { state ->
                    _playbackStateUpdates.tryEmit(state)
                }
                // Sent after the state snapshot, so a collector of both sees the player's state
                // before it sees the error.
                _errors.tryEmit(error)
            }
        }
    }

    fun play() {
        Log.debug { "" }
        // With no player this is -1, which matches neither case, so play() after stop() only calls
        // start on null and does nothing.
        val currentPlaybackState = player?.mediaPlayer?.playbackState ?: -1
        if (currentPlaybackState == Player.STATE_IDLE || currentPlaybackState == Player.STATE_ENDED) {
            metadata?.let {
                // Taken before prepareForPlayback, which stops and nulls the old player. On-demand
                // playback that failed at 42000 ms resumes at 42000 ms on the new player; live
                // streams are not sought.
                val lastState: PlaybackState? = playbackState()
                prepareForPlayback(it)
                if (lastState != null && !it.isLive) {
                    player?.seekTo(lastState.position)
                }
            }
        }
        player?.start()
    }

    fun pause() {
        Log.debug { "" }
        player?.pause()
    }

    fun stop() {
        Log.debug { "" }
        player?.stop()
        // Setting player to null makes the other controls no-ops and makes playbackState() return
        // null, while metadata stays.
        player?.release(false)
        player = null
    }

    fun skipForward() {
        Log.debug { "" }
        val currentPlayer = player ?: return
        // Skipping is only blocked when the metadata says live; with null metadata the seek still
        // happens.
        if (metadata?.isLive == true) return
        // The target is the current position plus the skip length, narrowed to Int for the
        // wrapper.
        currentPlayer.seekTo(currentPlayer.currentPosition + LiveAudioMediaPlayerKt.SKIP_DURATION.toInt())
    }

    fun skipBackward() {
        Log.debug { "" }
        val currentPlayer = player ?: return
        if (metadata?.isLive == true) return
        currentPlayer.seekTo(currentPlayer.currentPosition - LiveAudioMediaPlayerKt.SKIP_DURATION.toInt())
    }

    fun setPlaybackSpeed(speed: Float) {
        Log.debug { "Speed: $speed" }
        player?.setPlaybackParams(PlaybackParameters(speed))
    }

    fun seekTo(positionMs: Long) {
        Log.debug { "Position: $positionMs" }
        if (metadata?.isLive == true) return
        // positionMs is narrowed to Int, so values above Int.MAX_VALUE wrap around.
        player?.seekTo(positionMs.toInt())
    }

    /**
     * Maps the player state to a PlaybackStateCompat constant. It returns null when there is no
     * player or metadata, or for an unknown state.
     */
    fun playbackState(): PlaybackState? {
        val currentPlayer = player ?: return null
        val metadata = metadata ?: return null

        val state: Int
        val playerPlaybackState: Int? = currentPlayer.mediaPlayer?.playbackState

        when {
            playerPlaybackState == Player.STATE_BUFFERING -> {
                state = PlaybackStateCompat.STATE_BUFFERING
            }
            playerPlaybackState == Player.STATE_ENDED ||
                playerPlaybackState == Player.STATE_IDLE -> {
                state = PlaybackStateCompat.STATE_STOPPED
            }
            playerPlaybackState == Player.STATE_READY -> {
                if (currentPlayer.isPlaying) {
                    state = PlaybackStateCompat.STATE_PLAYING
                } else if (currentPlayer.currentPosition == 0) {
                    // Ready and not playing at position 0 means nothing has played yet, as right
                    // after prepare.
                    state = PlaybackStateCompat.STATE_STOPPED
                } else {
                    // Ready but past the start without playing, so the playback is paused.
                    state = PlaybackStateCompat.STATE_PAUSED
                }
            }
            else -> {
                return null
            }
        }

        val position = currentPlayer.currentPosition
        val duration = currentPlayer.duration

        // Reported as 0 whenever not playing, so a paused or buffering snapshot shows no moving
        // position.
        val speed = if (currentPlayer.isPlaying) {
            currentPlayer.playbackParams?.speed ?: 0.0f
        } else {
            0.0f
        }

        return PlaybackState(
            position = position,
            duration = duration,
            state = state,
            speed = speed,
            metadata = metadata,
            nowPlaying = nowPlaying,
        )
    }

    /**
     * state holds a PlaybackStateCompat constant, not a Player state; position and duration use
     * the wrapper's Int units, the same ones seekTo takes.
     */
    data class PlaybackState(
        val position: Int,
        val duration: Int,
        val state: Int,
        val speed: Float,
        val metadata: LiveAudioMetadata,
        val nowPlaying: LiveAudioNowPlaying? = null,
    )
}
