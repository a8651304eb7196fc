/*
 * Holds the details of the current live track as a serializable value and converts between it and
 * player metadata. The showing extension overlays a track onto existing metadata, and the
 * MediaMetadata extension builds a track from player metadata.
 */
package fi.selbenix.booklibraryui.liveaudio

import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.io.Serializable
import java.net.URL
import java.time.Instant
import androidx.media3.common.MediaMetadata

public data class LiveAudioNowPlaying(
    val title: String,
    val artist: String?,
    val coverArtUrl: URL? = null,
    val startedAt: Instant? = null,
    val endsAt: Instant? = null
) : Serializable

/**
 * With no track, returns the receiver unchanged; otherwise the track title replaces the title, and
 * the old title becomes the subtitle when the artist is null.
 */
internal fun LiveAudioMetadata.showing(nowPlaying: LiveAudioNowPlaying?): LiveAudioMetadata {
    return nowPlaying?.let {
        copy(
            title = it.title,
            subtitle = it.artist ?: this.title,
        )
    } ?: this
}

internal fun MediaMetadata.toLiveAudioNowPlaying(): LiveAudioNowPlaying? {
    // Returns null unless the media title passes ifNotNullOrBlank; the artist goes through the
    // same check.
    return this.title?.toString().ifNotNullOrBlank()?.let { t ->
        LiveAudioNowPlaying(title = t, artist = artist?.toString().ifNotNullOrBlank())
    }
}
