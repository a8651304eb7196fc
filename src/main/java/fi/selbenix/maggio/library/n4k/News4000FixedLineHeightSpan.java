package fi.selbenix.maggio.library.n4k;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Gives every line of the spanned text one exact height, sharing the difference from the
 * font's natural height evenly above and below the text.
 */
public final class News4000FixedLineHeightSpan implements LineHeightSpan {
    private final int ascent;

    private final int descent;
    private final int lineHeightPx;

    public News4000FixedLineHeightSpan(int lineHeightPx, Paint.FontMetricsInt fontMetrics) {
        fontMetrics.getClass();

        this.lineHeightPx = lineHeightPx;

        int naturalHeight = fontMetrics.descent - fontMetrics.ascent;

        // The difference is split with truncating division. For ascent -20, descent 5 and a height
        // of 30: extra 5, 2 above and 3 below, giving ascent -22 and descent 8. A height below
        // natural makes the extra negative and shrinks both sides.
        int ascent = fontMetrics.ascent - (lineHeightPx - naturalHeight) / 2;

        this.ascent = ascent;

        this.descent = ascent + lineHeightPx;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fontMetrics) {
        text.getClass();
        fontMetrics.getClass();

        fontMetrics.ascent = this.ascent;

        fontMetrics.descent = this.descent;

        // top and bottom equal ascent and descent, so no line reserves room beyond the fixed
        // height.
        fontMetrics.top = this.ascent;

        fontMetrics.bottom = this.descent;
    }
}
