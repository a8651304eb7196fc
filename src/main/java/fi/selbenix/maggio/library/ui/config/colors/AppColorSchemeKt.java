package fi.selbenix.maggio.library.ui.config.colors;

import android.graphics.Color;

import fi.selbenix.common.appconfig.ColorGroup;

import unnamed.nz1;
import unnamed.s02;
import unnamed.sy5;

/**
 * Both ColorGroup instances are built dark first, then light. Palette field b feeds the first
 * group and field c the second.
 */
public final class AppColorSchemeKt {
    public static final ContainerColors containerColors(ColorGroup colorGroup) {
        nz1 lightPalette = sy5.e(colorGroup.getLight(), true);
        // When dark equals light, the palette built with the true flag is reused for dark rather
        // than building one with false.
        nz1 darkPalette = colorGroup.getDark() == colorGroup.getLight()
                ? lightPalette : sy5.e(colorGroup.getDark(), false);
        return new ContainerColors(new ColorGroup(darkPalette.b, lightPalette.b),
                new ColorGroup(darkPalette.c, lightPalette.c));
    }

    private static final float CONTAINER_SURFACE_TINT = 0.04f;
    private static final float CONTAINER_SURFACE_TONE_SHIFT = 0.035f;

    static final ColorGroup containerSurface(ColorGroup colorGroup, ColorGroup tintGroup) {
        return new ColorGroup(containerSurfaceColor(colorGroup.getDark(),
                        tintGroup.getDark()),
                containerSurfaceColor(colorGroup.getLight(), tintGroup.getLight()));
    }

    private static final int INVERSE_SURFACE_DARK_MODE = -1644826;
    private static final int INVERSE_SURFACE_LIGHT_MODE = -13553359;

    /**
     * Each side tints a fixed base toward the group's colour and keeps the base's alpha, not the
     * group's.
     */
    static final ColorGroup inverseSurface(ColorGroup colorGroup) {
        return new ColorGroup(inverseSurfaceColor(INVERSE_SURFACE_DARK_MODE,
                        colorGroup.getDark()),
                inverseSurfaceColor(INVERSE_SURFACE_LIGHT_MODE, colorGroup.getLight()));
    }

    /**
     * Dark is derived with false and light with true, matching the flags in containerColors.
     */
    static final ColorGroup onAccentColor(ColorGroup colorGroup) {
        return new ColorGroup(sy5.e(colorGroup.getDark(), false).a,
                sy5.e(colorGroup.getLight(), true).a);
    }

    // Tints the surface, then shifts its tone towards black on light surfaces and towards white on dark ones.
    private static final int containerSurfaceColor(int surface, int tint) {
        int tinted = s02.c(CONTAINER_SURFACE_TINT, surface, tint);
        return withAlphaOf(
                s02.c(CONTAINER_SURFACE_TONE_SHIFT, tinted, isLight(surface) ? -16777216 : -1), surface);
    }

    private static final int inverseSurfaceColor(int base, int tint) {
        return withAlphaOf(s02.c(CONTAINER_SURFACE_TINT, base, tint), base);
    }

    private static final int withAlphaOf(int color, int alphaSource) {
        return s02.i(color, Color.alpha(alphaSource));
    }

    /**
     * A value of exactly 0.5 counts as dark, so that surface shifts toward white.
     */
    private static final boolean isLight(int color) {
        return s02.e(color) > 0.5d;
    }
}
