/*
 * Tells whether a SettingsBackgroundConfig needs GradientBackgroundDrawable: true when its fill or
 * stroke is a BackgroundPaint.Gradient.
 */
package fi.selbenix.maggio.library.ui;

import androidx.annotation.NonNull;

public final class GradientBackgroundDrawableKt {
    public static final boolean requiresGradientDrawable(@NonNull SettingsBackgroundConfig config) {
        return (
                config.getFill() instanceof BackgroundPaint.Gradient ||
                config.getStroke() instanceof BackgroundPaint.Gradient
        );
    }
}
