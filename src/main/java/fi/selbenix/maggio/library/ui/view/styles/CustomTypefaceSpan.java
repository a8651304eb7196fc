/*
 * Text span that sets one fixed typeface on the paint. It applies the typeface in both the measure
 * and the draw pass, so line widths are computed with the same font that is drawn.
 */
package fi.selbenix.maggio.library.ui.view.styles;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.jetbrains.annotations.NotNull;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    @NotNull
    private final Typeface typeface;

    public CustomTypefaceSpan(@NotNull Typeface typeface) {
        this.typeface = typeface;
    }

    private final void applyTypeface(Paint p) {
        p.setTypeface(this.typeface);
    }

    public void updateDrawState(@NotNull TextPaint tp) {
        applyTypeface(tp);
    }

    public void updateMeasureState(@NotNull TextPaint tp) {
        applyTypeface(tp);
    }
}
