// Stand-in for the display-ad SDK's base ad (no registry serves the SDK), written from its callers:
// the format and the pixels, click-through and tracking events of the ad that an adapter loaded.
package com.callara.displaysdk.model

data class SASBaseAd(
    val formatType: SASAdFormatType,
    val impressionPixelUrls: List<Any?>,
    val adLoadedPixelUrls: List<*>?,
    val clickPixelUrls: List<*>?,
    val clickThroughUrl: String?,
    val viewabilityTrackingEvents: List<*>?,
    val videoTrackingEvents: List<*>?,
)
