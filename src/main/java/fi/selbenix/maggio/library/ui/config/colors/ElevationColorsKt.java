package fi.selbenix.maggio.library.ui.config.colors;

import android.content.Context;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.common.utils.DarkModeKt;

import unnamed.sv3;

public final class ElevationColorsKt {
    public static final int withElevationOverlay(int color, Context context, float elevation) {
        // Both conditions must hold. Otherwise the colour comes back unchanged, whatever the
        // elevation.
        if (ColorGroup.Companion.allowDarkColors(context) && DarkModeKt.isDarkModeEnabled(context)) {
            return new sv3(true, -1, 0, color, (float) context.getResources().getDisplayMetrics().density).a(elevation, color);
        }
        return color;
    }
}
