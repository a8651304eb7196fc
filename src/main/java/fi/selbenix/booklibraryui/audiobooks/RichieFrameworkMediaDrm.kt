package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm

/**
 * The platform MediaDrm for DrmSessionManagerFactory's sessions.
 */
object RichieFrameworkMediaDrm {
    /** Acquires the platform's MediaDrm for the scheme, as media3's FrameworkMediaDrm does. */
    @JvmField
    val DEFAULT_PROVIDER: ExoMediaDrm.Provider = FrameworkMediaDrm.DEFAULT_PROVIDER
}
