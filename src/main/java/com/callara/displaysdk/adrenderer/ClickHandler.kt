/*
 * Turns a click on the native video ad into an action based on the renderer's expand state. An
 * expanded ad opens its click-through, a collapsed ad redirects or starts expanding, and any other
 * state ignores the click.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl

class ClickHandler(private val renderer: SASNativeVideoAdRenderer) : () -> Unit {
    override fun invoke() {
        when (renderer.expandState) {
            SASNativeVideoAdRenderer.ExpandState.EXPANDED -> renderer.performClickThrough()
            SASNativeVideoAdRenderer.ExpandState.COLLAPSED -> {
                // A first click expands the ad unless configured to redirect right away
                if (renderer.configuration.redirectOnFirstClick) {
                    renderer.performClickThrough()
                } else {
                    // Without a lifecycle controller, a first click on a collapsed ad does
                    // nothing.
                    renderer.adLifecycleController?.let {
                        // The state is set before expansion starts, so clicks during the expansion
                        // fall to the else branch and are dropped.
                        renderer.expandState = SASNativeVideoAdRenderer.ExpandState.TRANSITIONING
                        (it as SASAdLifecycleControllerImpl).adViewController.expandAdView(true)
                    }
                }
            }
            else -> Unit
        }
    }
}
