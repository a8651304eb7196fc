/*
 * Builds media3 DRM session managers for audio assets and chooses where the decryption license
 * comes from. It tries a local ClearKey license first, then a ClearKey license held in memory
 * under the asset's key id, and otherwise a network callback that wraps an HTTP license request.
 * The in-memory map is handed to every network callback this factory creates, while this class
 * only reads it. The provider method wraps the same logic so that the player gets a fresh manager
 * whenever it asks.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy

import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Log

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DrmSessionManagerFactory(
    private val externalUrlProvider: ExternalUrlProvider,
    private val httpDataSourceFactory: HttpDataSource.Factory
) {
    /**
     * Maps an asset's audioKeyId to raw ClearKey license bytes, and is shared with each callback
     * built below.
     */
    private val clearKeyLicenseCache = ConcurrentHashMap<String, ByteArray>()

    fun drmSessionManager(asset: AudioAsset, contentId: String?, drmScheme: UUID, localLicense: LocalLicense? = null): DrmSessionManager {
        // The cache is read only for ClearKey, so a Widevine asset never picks up a cached
        // ClearKey entry.
        val memoryCachedLicense = if (drmScheme == C.CLEARKEY_UUID) {
            clearKeyLicenseCache[asset.audioKeyId]
        } else {
            null
        }

        // Branch order is the priority: a local ClearKey license wins even when the cache also
        // holds bytes for the same key id.
        val (mediaDrmCallback, licenseData) =
            if (localLicense?.scheme == C.CLEARKEY_UUID) {
                Log.debug { "Using local ClearKey license" }
                LocalMediaDrmCallback(localLicense.licenseBytes) to null
            } else if (memoryCachedLicense != null) {
                Log.debug { "Using memory-cached ClearKey license" }
                LocalMediaDrmCallback(memoryCachedLicense) to null
            } else {
                // A local license of any scheme other than ClearKey still uses the network
                // callback, but its bytes become licenseData for offline playback.
                if (localLicense != null) {
                    Log.debug { "Playing local Widevine content" }
                }
                MediaAssetServiceDrmCallback(
                    asset,
                    contentId,
                    HttpMediaDrmCallback(externalUrlProvider.licenseUrl?.toString(), httpDataSourceFactory),
                    clearKeyLicenseCache
                ) to localLicense?.licenseBytes
            }

        // The builder uses empty key request parameters, opens no DRM sessions for clear content
        // (empty track-type array), and allows clear samples to play before keys arrive.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmScheme, RichieFrameworkMediaDrm.DEFAULT_PROVIDER)
            .setKeyRequestParameters(HashMap())
            .setUseDrmSessionsForClearContent(*IntArray(0))
            .setPlayClearSamplesWithoutKeys(true)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy())
            .build(mediaDrmCallback).also {
            // This is reached only from the network branch with a non-ClearKey local license; both
            // local-callback branches return null here.
            if (licenseData != null) {
                it.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, licenseData)
            }
        }
    }

    fun drmSessionManagerProvider(contentId: String?, asset: AudioAsset, drmScheme: UUID, localLicense: LocalLicense?): DrmSessionManagerProvider {
        // The MediaItem argument is ignored, so every item gets a new manager built from the
        // values captured here.
        return DrmSessionManagerProvider { _: MediaItem ->
            drmSessionManager(asset, contentId, drmScheme, localLicense)
        }
    }
}
