/*
 * Layout that catches the Back key before the input method sees it, so that Back can close an
 * expanded ad.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.view.KeyEvent
import android.widget.RelativeLayout

class KeyPreImeLayout(context: Context, private val renderer: SASNativeVideoAdRenderer) : RelativeLayout(context) {
    override fun onKeyPreIme(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // Back key release closes the expanded ad when it is closable, and is consumed while expanded
        return if (keyEvent == null || keyEvent.action != KeyEvent.ACTION_UP || keyEvent.keyCode != KeyEvent.KEYCODE_BACK) {
            // Key presses, other keys and null events get the default handling.
            super.onKeyPreIme(keyCode, keyEvent)
        } else if (renderer.expandState != SASNativeVideoAdRenderer.ExpandState.EXPANDED) {
            // Returning false lets Back propagate normally when the ad is not expanded.
            false
        } else {
            if (renderer.videoCloseController.isAdClosable) {
                renderer.onCloseRequested()
            }
            // Even when closing is refused, returning true stops the event from being dispatched
            // further.
            true
        }
    }
}
