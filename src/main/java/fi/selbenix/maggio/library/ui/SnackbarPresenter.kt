/*
 * Shows a themed snackbar inset by a margin on every side. It is anchored above the bottom
 * navigation bar when that bar is visible and no fragment is presented, and tinted from the colour
 * scheme when one is given.
 */
package fi.selbenix.maggio.library.ui

import android.content.res.ColorStateList
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import fi.selbenix.common.extensions.dpToPx
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.colors.AppColorScheme

public class SnackbarPresenter(
    private val coordinatorLayout: CoordinatorLayout,
    private val bottomNavigationBar: View,
    private val colorScheme: AppColorScheme?,
) {
    /**
     * Read on each access, so the presenter current at show time decides the anchoring.
     */
    private val fragmentPresenter: FragmentPresenter? get() = Provider.fragmentPresenter.value

    public fun show(message: String, duration: Int) {
        val wrappedContext = ContextThemeWrapper(coordinatorLayout.context, R.style.ThemeOverlay_Maggio_Material3)

        val snackbar = Snackbar.make(wrappedContext, coordinatorLayout, message, duration)

        @Suppress("DEPRECATION")
        val margin = MARGIN_DP.dpToPx(wrappedContext).toInt()
        val view = snackbar.view
        // Assumes the snackbar view's layout params support margins; any other type makes this
        // cast throw.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(margin, margin, margin, margin)
        view.layoutParams = params

        // If the bottom navigation bar is visible, make sure the snackbar is not overlapping with it
        if (bottomNavigationBar.visibility == View.VISIBLE && fragmentPresenter?.isPresentingFragment != true) {
            snackbar.setAnchorView(bottomNavigationBar)
        }

        // Without a colour scheme, the theme's default background is kept.
        colorScheme?.let { view.backgroundTintList = ColorStateList.valueOf(it.inverseSurface.colorForCurrentTheme(wrappedContext)) }

        snackbar.show()
    }

    private companion object {
        const val MARGIN_DP = 8.0f
    }
}
