/*
 * Turns MediaControllerCompat events for one AudiobookPlayer into player state changes and
 * listener calls. Metadata changes pick the current TOC entry from the track number and refresh
 * durations; playback state changes store the position before listeners hear of them. Session
 * events are either DRM errors, which are also sent as error reports and shown as user-visible
 * errors, or connection updates.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import java.util.HashMap

internal class AudiobookPlayerControllerCallback(private val player: AudiobookPlayer) : MediaControllerCompat.Callback() {

    /**
     * Builds the report context from the media GUID, the exception details and the error source,
     * then adds the serialized "extracontext" map. Reading that map uses the typed getSerializable
     * from API 33 and the untyped one before; any failure is logged as a warning and leaves the
     * extra context empty. On key clashes the extra context wins, because the right side of +
     * overrides.
     */
    private fun sendErrorReport(bundle: Bundle?, player: AudiobookPlayer, exceptionMessage: String?, exceptionClassName: String?, message: String) {
        val errorSource = bundle?.getString("errorsource")
        var extraContext: Map<String, Any?> = mapOf()
        try {
            bundle?.let {
                extraContext = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable("extracontext", HashMap::class.java)
                } else {
                    @Suppress("DEPRECATION") bundle.getSerializable("extracontext")
                } as? HashMap<String, Any?>) ?: mapOf()
            }
        } catch (exception: Throwable) {
            Log.warn(exception)
        }
        val errorContext = mapOf(
            "Media GUID" to player.audiobook.guid.toString(),
            "Exception message" to (exceptionMessage ?: "N/A"),
            "Exception class name" to (exceptionClassName ?: "N/A"),
            "Error source" to errorSource,
        ) + extraContext
        RichieErrorReporting.sendErrorReport(message, extraInfoMessage = "Extra info", errorContext)
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // The track number is used as a TOC index; missing metadata or key gives -1.
        val index = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)?.toInt() ?: -1
        if (index != -1) {
            // An index outside the TOC sets the current entry to null.
            player.currentTocEntry = player.toc?.entries?.getOrNull(index)
            player.listeners { it.onTocEntry(player.currentTocEntry) }
        }
        // Durations are recomputed even when the index is -1, using whatever entry was already
        // current.
        player.updateDurations()
        player.listeners { it.onMetadataChanged(metadata) }
    }

    override fun onPlaybackStateChanged(playbackCompat: PlaybackStateCompat?) {
        // The position is stored before listeners are notified, so onPositionStored comes before
        // onPlaybackStateChanged.
        player.storePlayingPosition(playbackCompat)
        player.listeners { it.onPlaybackStateChanged(playbackCompat) }
    }

    override fun onSessionEvent(event: String?, extras: Bundle?) {
        val exceptionMessage = extras?.getString("exceptionmessage")
        val exceptionClassName = extras?.getString("exceptionclassname")
        val reason = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getSerializable("errorreason", PlaybackConnectionMonitor.ErrorReason::class.java)
        } else {
            @Suppress("DEPRECATION") extras?.getSerializable("errorreason") as? PlaybackConnectionMonitor.ErrorReason
        }
        if (event == "drmerror") {
            sendErrorReport(extras, player, exceptionMessage, exceptionClassName, message = "Unexpected error from audio player")
            val message = exceptionMessage ?: "Unknown error"
            // Only the ENTITLEMENTS reason maps to an entitlement error; any other reason, or
            // none, is a general error with the exception message or "Unknown error".
            val error = when (reason) {
                PlaybackConnectionMonitor.ErrorReason.ENTITLEMENTS -> AudiobookPlayerError.Entitlements(message)
                else -> AudiobookPlayerError.General(message)
            }
            player.listeners { it.onUserVisibleError(error) }
        } else if (event == "connectionupdate") {
            // With no extras the connection counts as available; with extras lacking the key,
            // Bundle.getBoolean returns false.
            val available = extras?.getBoolean("connectionavailable") ?: true
            // The reason is forwarded only while the connection is unavailable.
            val errorReason = if (available || reason == null) null else reason
            player.listeners { it.onConnectionUpdate(available, errorReason) }
        }
    }

}
