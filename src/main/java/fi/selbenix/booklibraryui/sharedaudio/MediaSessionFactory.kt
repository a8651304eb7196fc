/*
 * Creates a MediaSessionCompat whose MediaSessionCallback feeds user actions through
 * userInteractionFunnel, a flow collected in the given scope and forwarded to onUserAction for as
 * long as that scope lives. The session starts with a playback state that advertises the supported
 * transport actions. The builder is returned with the session so callers can publish later states
 * with the same action set.
 */
package fi.selbenix.booklibraryui.sharedaudio

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal object MediaSessionFactory {
    data class Result(
        val session: MediaSessionCompat,
        val stateBuilder: PlaybackStateCompat.Builder,
    )

    fun create(
        context: Context,
        logTag: String,
        onUserAction: (UserAction) -> Unit,
        coroutineScope: CoroutineScope,
        withSkipActions: Boolean,
    ): Result {
        val session = MediaSessionCompat(context, logTag)

        val mediaSessionCallback = MediaSessionCallback()
        session.setCallback(mediaSessionCallback)
        mediaSessionCallback.userInteractionFunnel
            .onEach { onUserAction(it) }
            .launchIn(coroutineScope)

        /**
         * Skip-to-previous and skip-to-next are offered only on request; 0L leaves the other flags
         * unchanged when they are OR-ed in.
         */
        val skipActions = if (withSkipActions) {
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        } else {
            0L
        }
        /**
         * The action flags are combined bitwise, so with withSkipActions false the set holds only
         * play, pause, play/pause, fast forward and rewind.
         */
        val actions = skipActions or
            PlaybackStateCompat.ACTION_PLAY or
            PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or
            PlaybackStateCompat.ACTION_FAST_FORWARD or
            PlaybackStateCompat.ACTION_REWIND

        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(actions)

        /**
         * Publishes the actions right away, so media controllers can show buttons before the first
         * real playback update.
         */
        session.setPlaybackState(stateBuilder.build())

        return Result(session, stateBuilder)
    }
}
