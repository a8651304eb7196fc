package com.callara.displaysdk.adrenderer

/**
 * Handles the change in expansion state of the ad view.
 *
 * This class is responsible for managing the ad view's expansion and contraction states.
 * It expands the ad view when the VPAID ad requests expansion and requests a close when it collapses.
 *
 * @param renderer The [SASVpaidAdRenderer] instance associated with this ad.
 */
internal class ExpandStateChangeHandler(private val renderer: SASVpaidAdRenderer) : (Boolean) -> Unit {

    override fun invoke(isExpanded: Boolean) {
        // Expansion starts only from COLLAPSED and only when a lifecycle controller exists.
        // Setting TRANSITIONING first makes later expand requests fail this check until the state
        // changes again.
        if (isExpanded && renderer.expandState == ExpandState.COLLAPSED) {
            renderer.adLifecycleController?.let { adLifecycleController ->
                renderer.expandState = ExpandState.TRANSITIONING
                adLifecycleController.getAdViewController()
                    .expandAdView(false)
            }
        }

        // A collapse reported by the ad while EXPANDED is handled as a close request; a collapse
        // in any other state is ignored.
        if (!isExpanded && renderer.expandState == ExpandState.EXPANDED) {
            renderer.onCloseRequested()
        }
    }
}
