package fi.selbenix.booklibraryui.liveaudio

import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.io.Serializable
import java.net.URL
import java.time.Instant
import unnamed.uw6

public data class LiveAudioNowPlaying(
    val title: String,
    val artist: String?,
    val coverArtUrl: URL? = null,
    val startedAt: Instant? = null,
    val endsAt: Instant? = null
) : Serializable

internal fun LiveAudioMetadata.showing(nowPlaying: LiveAudioNowPlaying?): LiveAudioMetadata {
    return nowPlaying?.let {
        // Without a track artist, the old title fills the artist slot so it stays visible.
        copy(
            title = it.title,
            artist = it.artist ?: this.title,
        )
    } ?: this
}

internal fun uw6.toLiveAudioNowPlaying(): LiveAudioNowPlaying? {
    // Null or blank title gives null; a blank artist becomes null.
    return this.a?.toString().ifNotNullOrBlank()?.let { t ->
        LiveAudioNowPlaying(title = t, artist = b?.toString().ifNotNullOrBlank())
    }
}
