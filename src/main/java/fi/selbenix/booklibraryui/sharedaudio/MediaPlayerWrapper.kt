/*
 * Wraps an ExoPlayer so that every read and command catches exceptions instead of throwing. On the
 * first exception, postErrorCallback logs it, drops the player reference and posts errorCallback
 * to the current looper. From then on, and after release, the getters return fallbacks (-1, null
 * or false) and the commands do nothing. The caller learns of the failure only through the
 * callback.
 */
package fi.selbenix.booklibraryui.sharedaudio

import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed

class MediaPlayerWrapper(
    mediaPlayer: ExoPlayer?,
    private val errorCallback: (Exception) -> Unit,
) {
    /**
     * Set to null by release and by postErrorCallback; a null player is what turns the wrapper
     * into a no-op.
     */
    var mediaPlayer: ExoPlayer? = mediaPlayer
        private set

    /**
     * Returns -1 both when there is no player and when the read throws, so callers cannot tell
     * these two cases apart.
     */
    val currentPosition: Int get() =
        try {
            mediaPlayer?.let {
                it.currentPosition.toInt()
            } ?: -1
        } catch (e: Exception) {
            postErrorCallback(e)
            -1
        }

    val duration: Int get() =
        try {
            mediaPlayer?.let {
                // The unset-time sentinel also maps to -1, so an unknown duration looks the same
                // as having no player.
                if (it.duration == C.TIME_UNSET) -1 else it.duration.toInt()
            } ?: -1
        } catch (e: Exception) {
            postErrorCallback(e)
            -1
        }

    /**
     * Reads null when there is no player or the read fails.
     */
    var playbackParams: PlaybackParameters?
        get() =
        try {
            mediaPlayer?.let {
                it.playbackParameters
            }
        } catch (e: Exception) {
            postErrorCallback(e)
            null
        }
        // Kotlin callers assign the property; the JVM name leaves setPlaybackParams to the function.
        @JvmName("assignPlaybackParams") set(params) = setPlaybackParams(params)

    val isPlaying: Boolean get() =
        try {
            mediaPlayer?.isPlaying ?: false
        } catch (e: Exception) {
            postErrorCallback(e)
            false
        }

    fun pause() {
        try {
            mediaPlayer?.pause()
        } catch (e: Exception) {
            postErrorCallback(e)
        }
    }

    @Suppress("SwallowedException")
    fun release(reportErrors: Boolean = true) {
        try {
            mediaPlayer?.run {
                if (isPlaying) {
                    stop()
                }

                release()
            }

            mediaPlayer = null
        } catch (e: Exception) {
            if (reportErrors) {
                postErrorCallback(e)
            }
        }
    }

    fun seekTo(msec: Int) {
        try {
            mediaPlayer?.seekTo(msec.toLong())
        } catch (e: Exception) {
            postErrorCallback(e)
        }
    }

    fun setPlaybackParams(params: PlaybackParameters?) {
        try {
            // A null argument leaves the current speed and pitch unchanged and is only logged.
            if (params != null) {
                mediaPlayer?.playbackParameters = params
            } else {
                Log.warn { "No params given" }
            }
        } catch (e: Exception) {
            postErrorCallback(e)
        }
    }

    fun start() {
        try {
            mediaPlayer?.play()
        } catch (e: Exception) {
            postErrorCallback(e)
        }
    }

    fun stop() {
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            postErrorCallback(e)
        }
    }

    /**
     * The reference is cleared before the callback is posted, so later calls become no-ops at
     * once. Posting with zero delay runs errorCallback after the failing call has already returned
     * its fallback, not inside it.
     */
    private fun postErrorCallback(e: Exception) {
        Log.error(e)
        mediaPlayer = null

        AndroidVersionUtils.currentLooperHandler().postDelayed(0) {
            errorCallback(e)
        }
    }
}
