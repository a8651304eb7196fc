/*
 * When viewability changes, focuses the root layout, but only while EXPANDED.
 */
package com.callara.displaysdk.adrenderer

internal fun SASVpaidAdRenderer.onViewabilityStatusChanged() {
    if (this.expandState == ExpandState.EXPANDED) {
        this.rootLayout.requestFocus()
    }
}
