/*
 * Bundles a typeface factory, a text size in SP and a theme-aware color group used to style text.
 * The typeface is built lazily: the first getTypeface call runs the factory, and later calls
 * return that same object.
 */
package fi.selbenix.maggio.library.ui.view.styles;

import android.content.Context;
import android.graphics.Typeface;

import fi.selbenix.common.appconfig.ColorGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class TextViewStyle {
    public static final int $stable = 8;

    @NotNull
    private final ColorGroup color;

    @NotNull
    private final Function0<? extends Typeface> typefaceFactory;

    @NotNull
    private final Lazy lazyTypeface;
    private final float textSizeSP;

    private static final Typeface createTypeface(TextViewStyle style) {
        return style.typefaceFactory.invoke();
    }

    public TextViewStyle(@NotNull Function0<? extends Typeface> typefaceFactory, float textSizeSP, @NotNull ColorGroup color) {
        this.typefaceFactory = typefaceFactory;
        this.textSizeSP = textSizeSP;
        this.color = color;
        // Kotlin's lazy runs createTypeface at most once per instance, even when several threads
        // call getTypeface.
        this.lazyTypeface = LazyKt.lazy(() -> createTypeface(this));
    }

    @NotNull
    public final Function0<? extends Typeface> getTypefaceFactory() {
        // Calling the returned factory directly bypasses the typeface cached in lazyTypeface.
        return this.typefaceFactory;
    }

    public final float getTextSizeSP() {
        return this.textSizeSP;
    }

    @NotNull
    public final Typeface getTypeface() {
        return (Typeface) this.lazyTypeface.getValue();
    }

    @NotNull
    public final ColorGroup getColor() {
        return this.color;
    }

    public final int color(@NotNull Context context) {
        // Resolves the color group to one color on each call, so the result follows the theme of
        // the context passed in.
        return this.color.colorForCurrentTheme(context);
    }
}
