// Stand-in for the display-ad SDK's VPAID ad model (no registry serves the SDK), written from its
// callers: the VPAID creative's URL and its ad parameters. `fromAd` reads it from a received ad whose
// video URL is a JavaScript file (a VPAID creative is one) and refuses any other ad, so the renderer
// selector tries the next renderer.
package com.callara.displaysdk.model

import android.net.Uri

data class SASVpaidAd(val vpaidUrl: String, val adParameters: String?) {
    companion object {
        @JvmStatic
        fun fromAd(ad: SASAd): SASVpaidAd {
            val url = ad.videoUrl?.takeIf { Uri.parse(it).path?.endsWith(".js", ignoreCase = true) == true }
                ?: throw IllegalArgumentException("The ad has no VPAID creative")
            return SASVpaidAd(url, ad.adParameters)
        }
    }
}
