/*
 * Adds a DRM configuration to a MediaItem builder when the track is protected and leaves the
 * builder untouched otherwise. The builder is returned for chaining.
 */
@file:JvmName("MediaItemProviderKt")

package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi

@OptIn(UnstableApi::class)
internal fun MediaItem.Builder.addAudioAssetAndDrmIfRequired(
    track: Track,
    format: Format? = null,
    license: LocalLicense? = null,
): MediaItem.Builder =
    apply {
        if (track.audioAsset.hasDrm) {
            // A DRM track without a format throws IllegalStateException.
            if (format == null) {
                error("Format is required for items with DRM")
            }

            // Without a license, the scheme defaults to ClearKey; otherwise the license's scheme
            // is used.
            val uuid = license?.scheme ?: C.CLEARKEY_UUID

            // If the format has no data for that scheme, no DRM configuration is set and no error
            // occurs.
            format.drmScheme(uuid)?.let { scheme ->
                setDrmConfiguration(
                    MediaItem.DrmConfiguration
                        .Builder(scheme.uuid)
                        .apply {
                            // Only a Widevine license supplies a key set id, which points the
                            // player at the stored offline keys; ClearKey license bytes are not
                            // used here.
                            if (license?.scheme == C.WIDEVINE_UUID) {
                                setKeySetId(
                                    license.licenseBytes,
                                )
                            }
                        }.build(),
                )
            }
        }
    }
