package com.callara.displaysdk.adrenderer

/**
 * Provides the expanded state of the ad.
 *
 * This class is responsible for checking and providing the current expanded state of the ad.
 * It determines whether the ad is in an expanded state by checking the [SASVpaidAdRenderer.ExpandState].
 *
 * @param renderer The [SASVpaidAdRenderer] instance associated with this ad. It holds the current expand state.
 */
internal class ExpandedStateProvider(private val renderer: SASVpaidAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean {
        // This uses the same test as ExpandedStateCheck, so an ad still transitioning to expanded
        // reports false.
        return renderer.expandState == ExpandState.EXPANDED
    }

}
