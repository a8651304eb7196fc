// Stand-in for the display-ad SDK's native video ad model (no registry serves the SDK), written from
// its callers: the video's declared size (used until the player reports one) and the radius of the
// blurred copy of the video drawn behind it (none when null).
package com.callara.displaysdk.model

data class SASNativeVideoAd(
    val videoWidth: Int,
    val videoHeight: Int,
    val blurRadius: Int?,
)
