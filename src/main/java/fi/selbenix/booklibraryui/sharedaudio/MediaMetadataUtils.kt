package fi.selbenix.booklibraryui.sharedaudio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import fi.selbenix.booklibraryui.audiobooks.AudiobookAudioPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookInfo
import fi.selbenix.booklibraryui.audiobooks.CoverImageStore
import fi.selbenix.booklibraryui.audiobooks.imageFile
import fi.selbenix.booklibraryui.liveaudio.LiveAudioMetadata
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.rxjava.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Live audio has no track number, and its subtitle is shown as the artist.
 */
internal fun setMediaMetadata(
    metadata: LiveAudioMetadata,
    durationInMs: Int?,
    mediaSessionCompat: MediaSessionCompat,
    coverImageStore: ProviderSingleWrapper<CoverImageStore>,
    scope: CoroutineScope?,
): Single<Unit> {
    return setMetadata(
        mediaSessionCompat = mediaSessionCompat,
        coverImageStore = coverImageStore,
        scope = scope,
        title = metadata.title,
        artist = metadata.subtitle,
        miniplayerTitle = metadata.miniplayerTitle,
        coverImageUrl = metadata.coverArtUrl,
        trackNumber = null,
        duration = durationInMs,
    )
}

/**
 * A null audiobookInfo leaves the title and artist keys with null text. The TOC entry index is
 * used unchanged as the track number.
 */
internal fun setMediaMetadata(
    audiobookInfo: AudiobookInfo?,
    playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo,
    coverArtUrl: URL?,
    mediaSessionCompat: MediaSessionCompat,
    coverImageStore: ProviderSingleWrapper<CoverImageStore>,
    scope: CoroutineScope?,
): Single<Unit> {
    return setMetadata(
        mediaSessionCompat = mediaSessionCompat,
        coverImageStore = coverImageStore,
        scope = scope,
        title = audiobookInfo?.title,
        artist = audiobookInfo?.author,
        miniplayerTitle = null,
        coverImageUrl = coverArtUrl,
        trackNumber = playbackStateInfo.currentTocEntryIndex,
        duration = playbackStateInfo.duration,
    )
}

private fun setMetadata(
    mediaSessionCompat: MediaSessionCompat,
    coverImageStore: ProviderSingleWrapper<CoverImageStore>,
    scope: CoroutineScope?,
    title: String?,
    artist: String?,
    miniplayerTitle: String?,
    coverImageUrl: URL?,
    trackNumber: Int?,
    duration: Int? = null,
): Single<Unit> {
    // Text metadata is published at once, so the session shows title and artist before any cover
    // has loaded.
    buildAndSetMetadata(
        mediaSessionCompat = mediaSessionCompat,
        title = title,
        artist = artist,
        miniplayerTitle = miniplayerTitle,
        duration = duration,
        trackNumber = trackNumber,
    )

    // Without a scope no artwork is ever loaded, and the returned Single completes immediately.
    return if (scope == null) {
        Single.just(Unit)
    } else {
        coroutineSingle(scope) {
            // Any missing link (no URL, no store, no resolved file) gives a null bitmap, and the
            // second publish then repeats the text-only metadata.
            val bitmap = coverImageUrl?.let {
                coverImageStore.valueOrNull()?.let { coverImageStore ->
                    val destination = coverImageStore.imageFile(it, null)
                    val imageFile = destination.valueOrNull()
                    imageFile?.file?.let {
                        // Decoding runs on the fs context, off the caller's thread. A decode
                        // failure is logged and treated like a missing cover.
                        withContext(CoroutineContexts.fs) {
                            @Suppress("TooGenericExceptionCaught")
                            try {
                                BitmapFactory.decodeFile(it.absolutePath)
                            } catch (e: Throwable) {
                                Log.warn(e)
                                null
                            }
                        }
                    }
                }
            }

            // Each publish replaces the whole metadata, so every text field is set again along
            // with the artwork.
            buildAndSetMetadata(
                mediaSessionCompat = mediaSessionCompat,
                title = title,
                artist = artist,
                miniplayerTitle = miniplayerTitle,
                duration = duration,
                trackNumber = trackNumber,
                artworkBitmap = bitmap,
            )
        }
    }
}

private fun buildAndSetMetadata(
    mediaSessionCompat: MediaSessionCompat,
    title: String?,
    artist: String?,
    miniplayerTitle: String?,
    duration: Int?,
    trackNumber: Int?,
    artworkBitmap: Bitmap? = null,
) {
    @Suppress("DEPRECATION")
    val builder = MediaMetadataCompat.Builder()

    builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, title)
    builder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)

    miniplayerTitle?.let {
        // This is a custom key, so any reader must use the same literal. It is left out when null.
        builder.putText("metadata_miniplayer_title", it)
    }

    artworkBitmap?.let {
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, it)
    }

    // Null leaves the key out, which is different from putting 0.
    duration?.let { builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it.toLong()) }

    trackNumber?.let { builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, it.toLong()) }

    mediaSessionCompat.setMetadata(builder.build())
}
