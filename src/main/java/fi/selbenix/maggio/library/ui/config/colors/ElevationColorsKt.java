/*
 * Adds Material's white elevation overlay to a colour for a given elevation, but only when dark
 * colours are allowed and dark mode is on; otherwise the colour comes back unchanged.
 */
package fi.selbenix.maggio.library.ui.config.colors;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.elevation.ElevationOverlayProvider;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.common.utils.DarkModeKt;

public final class ElevationColorsKt {
    public static final int withElevationOverlay(int color, Context context, float elevation) {
        if (ColorGroup.Companion.allowDarkColors(context) && DarkModeKt.isDarkModeEnabled(context)) {
            // The colour is passed as the provider's surface colour, which
            // compositeOverlayIfNeeded checks before blending.
            return new ElevationOverlayProvider(true, Color.WHITE, Color.TRANSPARENT, color, context.getResources().getDisplayMetrics().density).compositeOverlayIfNeeded(color, elevation);
        }
        return color;
    }
}
