/*
 * Moves focus to the renderer's root layout, but only while the renderer is expanded.
 */
package com.callara.displaysdk.adrenderer

@Suppress("NOTHING_TO_INLINE")
internal inline fun focusRootLayout(renderer: SASNativeVideoAdRenderer) {
    if (renderer.expandState == SASNativeVideoAdRenderer.ExpandState.EXPANDED) {
        renderer.rootLayout.requestFocus()
    }
}
