/*
 * Turns a track guid into a MediaItemWrapper that the player can load. The track is looked up on
 * the main thread, and the remaining work moves to the background executor. A completed download
 * selects the offline path, and anything else streams. Each path then branches on the format, DASH
 * or MP3, and builds the MediaItem with addAudioAssetAndDrmIfRequired. Offline DRM DASH reads a
 * stored license. Streaming DASH fetches a playback URL and reads its format from the manifest.
 * Streaming MP3 carries the token in the URL.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.net.Uri

import androidx.annotation.WorkerThread
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadIndex

import fi.selbenix.booklibraryui.feed.AudioFormat
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers

import java.net.URL
import java.util.concurrent.Executor

internal class MediaItemProvider(
    private val trackStore: TrackStore,
    private val downloadIndex: DownloadIndex,
    private val playbackUrlFetch: PlaybackUrlFetch,
    private val offlineLicenseStore: OfflineLicenseStore,
    private val backgroundExecutor: Executor,
    private val dataSourceFactory: DataSource.Factory,
) {
    /**
     * Must run on the main thread; an unknown guid yields an error Single instead of throwing.
     */
    fun mediaItem(
        guid: Guid,
        token: String?,
    ): Single<MediaItemWrapper> {
        Assertions.assertMainThread()

        // The lookup runs synchronously on the caller's thread; everything after observeOn runs on
        // the executor.
        return trackStore
            .track(guid)
            ?.let { track ->
                Single
                    .just(track)
                    .observeOn(
                        Schedulers.from(backgroundExecutor),
                    ).flatMap { track ->
                        mediaItem(track, token)
                    }
            } ?: Single.error(AudiobooksError.TrackNotFound(guid))
    }

    @WorkerThread
    private fun mediaItem(
        track: Track,
        token: String?,
    ): Single<MediaItemWrapper> {
        // Downloads are indexed by the track guid's string form.
        val download = downloadIndex.getDownload(track.guid.toString())

        // A missing, queued, running or failed download all count as not downloaded and stream
        // instead.
        return if (download?.state == Download.STATE_COMPLETED) {
            RichieErrorReporting.addBreadcrumb("Media item is downloaded: ${track.guid}")
            offlineMediaItem(track, download)
        } else {
            RichieErrorReporting.addBreadcrumb("Media item is streaming: ${track.guid}")
            streamingMediaItem(track, token)
        }
    }

    @WorkerThread
    private fun offlineMediaItem(
        track: Track,
        download: Download,
    ): Single<MediaItemWrapper> =
        when (track.audioAsset.audioFormat) {
            AudioFormat.DASH -> {
                // The download's request URI serves as the manifest URL for the license lookup.
                when (track.audioAsset.hasDrm) {
                    true -> {
                        offlineLicenseStore
                            .localLicense(
                                manifestUrl = URL(download.request.uri.toString()),
                                guid = track.guid,
                                asset = track.audioAsset,
                            ).map {
                                Optional(it)
                            }
                    }
                    // An empty Optional gives both branches the same type, so one map below can
                    // handle DRM and non-DRM items.
                    false -> Single.just(Optional(null))
                }.map {
                    val localLicense = it.component1()

                    // The license's format is passed in, and addAudioAssetAndDrmIfRequired throws
                    // if a DRM track gets a null format.
                    val mediaItem =
                        download.request
                            .toMediaItem()
                            .buildUpon()
                            .addAudioAssetAndDrmIfRequired(track, localLicense?.format, localLicense)
                            .build()

                    MediaItemWrapper(
                        mediaItem,
                        track.audioAsset,
                        localLicense,
                    )
                }
            }

            // No format is passed, so an MP3 with hasDrm set fails inside fromCallable and reaches
            // the subscriber as an error.
            AudioFormat.MP3 -> {
                Single
                    .fromCallable {
                        val mediaItem =
                            download.request
                                .toMediaItem()
                                .buildUpon()
                                .addAudioAssetAndDrmIfRequired(track)
                                .build()

                        MediaItemWrapper(mediaItem, track.audioAsset, null)
                    }
            }
        }

    @WorkerThread
    private fun streamingMediaItem(
        track: Track,
        token: String?,
    ): Single<MediaItemWrapper> =
        when (track.audioAsset.audioFormat) {
            AudioFormat.DASH -> {
                // observeOn moves the map onto the executor, so the manifest read in
                // formatFromManifest does not run on the thread that emits the URL.
                playbackUrlFetch
                    .playbackUrl(track.audioAsset.url, token)
                    .observeOn(
                        Schedulers.from(backgroundExecutor),
                    ).map { url ->
                        val mediaItem =
                            MediaItem
                                .Builder()
                                .setUri(Uri.parse(url.toString()))
                                .addAudioAssetAndDrmIfRequired(
                                    track = track,
                                    format = dataSourceFactory.formatFromManifest(url),
                                ).build()

                        // Streaming items carry no local license, so the DRM scheme defaults to
                        // ClearKey.
                        MediaItemWrapper(mediaItem, track.audioAsset, null)
                    }
            }

            AudioFormat.MP3 -> {
                Single
                    .fromCallable {
                        val mediaItem =
                            MediaItem
                                .Builder()
                                .setUri(
                                    track.audioAsset.url
                                        .toAndroidUri()
                                        .buildUpon()
                                        .apply {
                                            // For example, ".../a.mp3" with token "abc" becomes
                                            // ".../a.mp3?token=abc"; a null token leaves the URL
                                            // unchanged.
                                            token?.let {
                                                appendQueryParameter("token", it)
                                            }
                                        }.build()
                                        .toString(),
                                ).addAudioAssetAndDrmIfRequired(track)
                                .build()

                        MediaItemWrapper(mediaItem, track.audioAsset, null)
                    }
            }
        }
}
