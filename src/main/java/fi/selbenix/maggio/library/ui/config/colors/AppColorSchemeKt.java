/*
 * Derives dark and light colour pairs from ColorGroup values. Two methods read Material colour
 * roles, treating the light colour as a light theme and the dark colour as a dark theme. The other
 * two blend each mode's colour with a small tint and then restore the base colour's alpha. Nothing
 * is kept between calls.
 */
package fi.selbenix.maggio.library.ui.config.colors;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.ColorRoles;
import com.google.android.material.color.MaterialColors;

import fi.selbenix.common.appconfig.ColorGroup;

/**
 * Both ColorGroup instances are built dark first, then light. The palette's accent container
 * feeds the first group and the colour on it the second.
 */
public final class AppColorSchemeKt {
    /**
     * Roles come from each mode's own palette, so the dark input has no effect on the light result
     * and the light input none on the dark.
     */
    public static final ContainerColors containerColors(ColorGroup colorGroup) {
        ColorRoles lightPalette = MaterialColors.getColorRoles(colorGroup.getLight(), true);
        ColorRoles darkPalette = MaterialColors.getColorRoles(colorGroup.getDark(), false);
        return new ContainerColors(new ColorGroup(darkPalette.getAccentContainer(), lightPalette.getAccentContainer()),
                new ColorGroup(darkPalette.getOnAccentContainer(), lightPalette.getOnAccentContainer()));
    }

    /**
     * Share of the tint mixed in, 4%; inverseSurfaceColor reuses the same share.
     */
    private static final float CONTAINER_SURFACE_TINT = 0.04f;
    private static final float CONTAINER_SURFACE_TONE_SHIFT = 0.035f;

    /**
     * Each mode of colorGroup is paired with the same mode of tintGroup.
     */
    static final ColorGroup containerSurface(ColorGroup colorGroup, ColorGroup tintGroup) {
        return new ColorGroup(containerSurfaceColor(colorGroup.getDark(),
                        tintGroup.getDark()),
                containerSurfaceColor(colorGroup.getLight(), tintGroup.getLight()));
    }

    private static final int INVERSE_SURFACE_DARK_MODE = -1644826;
    private static final int INVERSE_SURFACE_LIGHT_MODE = -13553359;

    /**
     * The input colour only tints the fixed base at 4%, and its alpha is dropped in favour of the
     * base's.
     */
    static final ColorGroup inverseSurface(ColorGroup colorGroup) {
        return new ColorGroup(inverseSurfaceColor(INVERSE_SURFACE_DARK_MODE,
                        colorGroup.getDark()),
                inverseSurfaceColor(INVERSE_SURFACE_LIGHT_MODE, colorGroup.getLight()));
    }

    static final ColorGroup onAccentColor(ColorGroup colorGroup) {
        return new ColorGroup(MaterialColors.getColorRoles(colorGroup.getDark(), false).getOnAccent(),
                MaterialColors.getColorRoles(colorGroup.getLight(), true).getOnAccent());
    }

    // Tints the surface, then shifts its tone towards black on light surfaces and towards white on dark ones.
    private static final int containerSurfaceColor(int surface, int tint) {
        // The blend works per channel: with a surface channel of 200 and a tint channel of 100,
        // 200 × 0.96 + 100 × 0.04 = 196.
        int tinted = ColorUtils.blendARGB(surface, tint, CONTAINER_SURFACE_TINT);
        // Lightness is judged on the untinted surface, and because the blends can also move alpha,
        // the surface's alpha is put back.
        return withAlphaOf(
                ColorUtils.blendARGB(tinted, isLight(surface) ? Color.BLACK : Color.WHITE, CONTAINER_SURFACE_TONE_SHIFT), surface);
    }

    private static final int inverseSurfaceColor(int base, int tint) {
        return withAlphaOf(ColorUtils.blendARGB(base, tint, CONTAINER_SURFACE_TINT), base);
    }

    private static final int withAlphaOf(int color, int alphaSource) {
        return ColorUtils.setAlphaComponent(color, Color.alpha(alphaSource));
    }

    /**
     * Luminance runs from 0 to 1, so white (1.0) counts as light and black (0) as dark.
     */
    private static final boolean isLight(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5d;
    }
}
