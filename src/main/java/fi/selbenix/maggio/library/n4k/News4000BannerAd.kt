package fi.selbenix.maggio.library.n4k

import unnamed.sp5

/**
 * staticHeight is null when the ad has no fixed height.
 */
data class News4000BannerAd(
    val provider: String,
    val data: sp5,
    val staticHeight: Double?,
    val slotIndex: Int,
)
