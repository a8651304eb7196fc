package com.callara.displaysdk.adrenderer

import android.view.View

/**
 * Listener to handle changes in the layout of the root view.
 *
 * This class is responsible for ensuring that insets are correctly applied to the root layout
 * when its size or position changes.
 *
 */
internal class RootLayoutChangeListener(private val renderer: SASVpaidAdRenderer) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            view: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
    ) {
        with(renderer) {
            // rootWindowInsets is null while the view is detached, so nothing is dispatched then;
            // otherwise the current insets are applied again after every layout change.
            rootLayout.rootWindowInsets?.let { insets ->
                rootLayout.dispatchApplyWindowInsets(insets)
            }
        }

    }
}
