package com.callara.displaysdk.adrenderer

import android.view.View

/**
 * This listener ensures that focus remains within the root layout when an ad is in expanded
 * state. It prevents the focus from moving to views outside of the ad.
 *
 */
internal class RootFocusChangeListener(private val renderer: SASVpaidAdRenderer) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Only a focus loss while EXPANDED matters; pulling focus back to the root keeps
        // navigation inside the ad.
        if (renderer.expandState == ExpandState.EXPANDED && !hasFocus) {
            // Force focus on the root layout
            renderer.rootLayout.requestFocus()
        }
    }
}
