/*
 * Colours a MaterialSwitch from an app colour scheme. Each role is resolved for the switch's
 * current theme, then the thumb, the track and the track outline each get a four-state list.
 * Disabled states draw the default foreground colour at a fixed alpha. A null scheme leaves the
 * switch as it is.
 */
package fi.selbenix.maggio.library.ui.config.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.materialswitch.MaterialSwitch;

import fi.selbenix.common.appconfig.ColorGroup;

public final class MaterialSwitchColorsKt {
    /**
     * setAlphaComponent replaces the colour's own alpha with these values rather than scaling it.
     */
    private static final int DISABLED_CONTENT_ALPHA = 97;
    private static final int DISABLED_CONTAINER_ALPHA = 31;

    public static final void applyColorScheme(MaterialSwitch materialSwitch, AppColorScheme appColorScheme) {
        if (appColorScheme == null) {
            return;
        }
        // Resolving through the switch's own context gives the colours for the theme it is shown
        // in.
        int primaryColor = appColorScheme.getPrimary().colorForCurrentTheme(materialSwitch.getContext());
        int onPrimaryColor = appColorScheme.getOnPrimary().colorForCurrentTheme(materialSwitch.getContext());
        int surfaceColor = appColorScheme.getSurface().colorForCurrentTheme(materialSwitch.getContext());
        int surfaceContainerColor = appColorScheme.getSurfaceContainer().colorForCurrentTheme(materialSwitch.getContext());
        int onSurfaceVariantColor = appColorScheme.getOnSurfaceVariant().colorForCurrentTheme(materialSwitch.getContext());
        int foregroundColor = ColorGroup.Companion.getDefaultForeground().colorForCurrentTheme(materialSwitch.getContext());
        // On the 0–255 alpha scale DISABLED_CONTENT_ALPHA and DISABLED_CONTAINER_ALPHA are about
        // 38% and 12%.
        materialSwitch.setThumbTintList(createColorStateList(surfaceColor, ColorUtils.setAlphaComponent(foregroundColor, DISABLED_CONTENT_ALPHA), onPrimaryColor, onSurfaceVariantColor));
        // The track uses foreground when disabled and checked and surface container when disabled,
        // both at the low alpha; it uses primary when checked and surface container otherwise.
        materialSwitch.setTrackTintList(createColorStateList(ColorUtils.setAlphaComponent(foregroundColor, DISABLED_CONTAINER_ALPHA), ColorUtils.setAlphaComponent(surfaceContainerColor, DISABLED_CONTAINER_ALPHA), primaryColor, surfaceContainerColor));
        // Passing Color.TRANSPARENT hides the track outline in both checked states.
        materialSwitch.setTrackDecorationTintList(createColorStateList(Color.TRANSPARENT, ColorUtils.setAlphaComponent(foregroundColor, DISABLED_CONTAINER_ALPHA), Color.TRANSPARENT, onSurfaceVariantColor));
    }

    // States in order: disabled and checked, disabled, checked, default.
    private static final ColorStateList createColorStateList(int disabledCheckedColor, int disabledColor, int checkedColor, int defaultColor) {
        // ColorStateList takes the first matching state set, so the order matters. An enabled,
        // checked switch fails the first two sets, which need state_enabled to be absent, and gets
        // checkedColor. The empty last set matches everything left.
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{disabledCheckedColor, disabledColor, checkedColor, defaultColor});
    }
}
