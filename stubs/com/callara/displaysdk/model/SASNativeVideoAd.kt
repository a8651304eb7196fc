// Stand-in for the display-ad SDK's native video ad model (no registry serves the SDK), written from
// its callers: the video's declared size (used until the player reports one), the radius of the
// blurred copy of the video drawn behind it (none when null), the video URL with its VAST markup,
// error pixels and verifications, the audio mode and the background colour. `fromAd` reads it from a
// received ad and refuses an ad without a video URL, so the renderer selector tries another renderer.
package com.callara.displaysdk.model

import android.graphics.Color
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification

data class SASNativeVideoAd(
    val videoWidth: Int,
    val videoHeight: Int,
    val blurRadius: Int?,
    val videoUrl: String? = null,
    val vastMarkup: String? = null,
    val vastErrorPixelUrls: List<String>? = null,
    val adVerifications: List<SCSVastAdVerification>? = null,
    val audioMode: AudioMode = AudioMode.ALWAYS_MUTED,
    val backgroundColor: Int = Color.BLACK,
) {
    /** Whether the video starts muted; the renderer reads the ordinal, so the order stays. */
    enum class AudioMode { ALWAYS_MUTED, RINGER_MODE, NEVER_MUTED }

    companion object {
        @JvmStatic
        fun fromAd(ad: SASAd): SASNativeVideoAd {
            val videoUrl = ad.videoUrl?.takeIf { it.isNotBlank() }
                ?: throw IllegalArgumentException("The ad has no video url")
            return SASNativeVideoAd(
                videoWidth = ad.creativeWidth ?: ad.portraitWidth ?: 0,
                videoHeight = ad.creativeHeight ?: ad.portraitHeight ?: 0,
                blurRadius = ad.blurRadius,
                videoUrl = videoUrl,
                vastMarkup = ad.vastMarkup,
                vastErrorPixelUrls = ad.vastErrorPixelUrls,
                adVerifications = ad.adVerifications?.filterIsInstance<SCSVastAdVerification>(),
                audioMode = AudioMode.values().getOrElse(ad.audioMode ?: 0) { AudioMode.ALWAYS_MUTED },
                backgroundColor = ad.backgroundColor?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.BLACK,
            )
        }
    }
}
