/*
 * Colours a swipe-to-refresh spinner with the scheme's primary colour over a surface-container
 * background, both resolved for the view's current theme; a null scheme changes nothing.
 */
package fi.selbenix.maggio.library.ui.config.colors;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshLayoutColorsKt {
    public static final void applyColorScheme(SwipeRefreshLayout swipeRefreshLayout, AppColorScheme appColorScheme) {
        if (appColorScheme == null) {
            return;
        }
        // Only one colour is given, so the spinner has nothing to cycle through.
        swipeRefreshLayout.setColorSchemeColors(appColorScheme.getPrimary().colorForCurrentTheme(swipeRefreshLayout.getContext()));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(appColorScheme.getSurfaceContainer().colorForCurrentTheme(swipeRefreshLayout.getContext()));
    }
}
