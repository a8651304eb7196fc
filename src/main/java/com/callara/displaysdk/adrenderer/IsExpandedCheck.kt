/*
 * Reports whether the ad is fully expanded; transitioning or collapsed states count as not
 * expanded.
 */
package com.callara.displaysdk.adrenderer

class IsExpandedCheck(private val renderer: SASNativeVideoAdRenderer) : () -> Boolean {
    override fun invoke(): Boolean {
        return renderer.expandState == SASNativeVideoAdRenderer.ExpandState.EXPANDED
    }
}
