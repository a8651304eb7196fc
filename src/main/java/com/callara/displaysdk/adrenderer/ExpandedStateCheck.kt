package com.callara.displaysdk.adrenderer

/**
 * Checks if the ad is in the expanded state.
 *
 * This class is used to determine if the ad view is currently expanded.
 * It checks the expand state of the ad and returns true if it is expanded, false otherwise.
 *
 * @param renderer The [SASVpaidAdRenderer] instance associated with this ad.
 */
internal class ExpandedStateCheck (private val renderer: SASVpaidAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean {
        // True only for EXPANDED, so TRANSITIONING and COLLAPSED both count as not expanded.
        return renderer.expandState ==ExpandState.EXPANDED
    }
}
