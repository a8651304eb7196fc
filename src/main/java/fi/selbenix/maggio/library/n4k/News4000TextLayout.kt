/*
 * Builds an Android StaticLayout from a News4000Text and reports its size in dp. create turns the
 * spans into a styled spannable, sets up a base paint from the first span, picks a pixel width,
 * can add a fixed line-height span, and then builds the layout. width, height and measurement read
 * the finished layout and convert pixels back to dp through the same scale.
 */
package fi.selbenix.maggio.library.n4k

import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import java.util.Objects
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class News4000TextLayout private constructor(
    val layout: StaticLayout,
    private val scale: News4000Scale
) {
    companion object {
        fun create(
            text: News4000Text,
            constraintWidth: Double,
            maxLines: Int,
            fonts: News4000Fonts,
            scale: News4000Scale,
            highContrast: Boolean = false,
        ): News4000TextLayout {
            val spannable = news4000Spannable(
                text = text,
                fonts = fonts,
                scale = scale,
                highContrast = highContrast,
            )
            // The base paint takes only the first span's typeface, size and letter spacing.
            // Styling for each span comes from the spannable, while this paint's metrics feed the
            // desired-width fallback and the fixed line-height span.
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            textPaint.hinting = Paint.HINTING_OFF
            val textSpan = text.spans.firstOrNull()
            if (textSpan != null) {
                val textSizePx = scale.px(textSpan.style.size).toFloat()
                textPaint.typeface = fonts.typeface(textSpan.style.font.file)
                textPaint.textSize = textSizePx
                textPaint.letterSpacing =
                    news4000LetterSpacingEm(textSpan.style.letterSpacing, textSizePx, scale)
            }
            // A finite positive width in dp is converted to pixels and rounded up. An infinite,
            // NaN, zero or negative width falls back to the text's desired single-line width, so
            // 100.2 px becomes 101. The result is at least 1 px.
            val width = if (constraintWidth.isFinite() && constraintWidth > 0) {
                ceil(scale.px(constraintWidth)).toInt()
            } else {
                ceil(Layout.getDesiredWidth(spannable, textPaint).toDouble()).toInt()
            }.coerceAtLeast(1)
            val style = text.spans.firstOrNull()?.style
            // The fixed line height in dp becomes whole pixels. A missing, non-finite or
            // non-positive value, or one that rounds to 0 px, leaves this null.
            val fixedLineHeightPx = style?.lineHeight
                ?.takeIf { it.isFinite() && it > 0 }
                ?.let { scale.px(it).roundToInt() }
                ?.takeIf { it > 0 }
            if (fixedLineHeightPx != null && spannable.isNotEmpty()) {
                spannable.setSpan(
                    News4000FixedLineHeightSpan(
                        fixedLineHeightPx,
                        Objects.requireNonNull(textPaint.fontMetricsInt),
                    ),
                    0,
                    spannable.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE,
                )
            }

            val builder = StaticLayout.Builder.obtain(spannable, 0, spannable.length, textPaint, width)
                .setAlignment(style?.alignment.layoutAlignment())
                .setLineSpacing(
                    style?.lineSpacing?.let { scale.px(it).toFloat() } ?: 0f,
                    when {
                        // With a fixed line height the multiplier is forced to 1, so
                        // lineHeightMultiplier is ignored.
                        fixedLineHeightPx != null -> 1f
                        else -> style?.lineHeightMultiplier?.toFloat() ?: 1f
                    },
                )
                .setIncludePad(true)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                builder.setUseLineSpacingFromFallbacks(true)
            }
            // A maxLines of 0 or less leaves the line count unlimited. A positive value truncates
            // the text with an ellipsis at the end.
            if (maxLines > 0) {
                builder.setMaxLines(maxLines)
                builder.setEllipsize(TextUtils.TruncateAt.END)
            }
            return News4000TextLayout(layout = Objects.requireNonNull(builder.build()), scale = scale)
        }

        private fun News4000Alignment?.layoutAlignment(): Layout.Alignment =
            when (this) {
                null, News4000Alignment.LEADING -> Layout.Alignment.ALIGN_NORMAL
                News4000Alignment.CENTER -> Layout.Alignment.ALIGN_CENTER
                News4000Alignment.TRAILING -> Layout.Alignment.ALIGN_OPPOSITE
            }
    }

    /**
     * The width of the widest line, scanned with getLineMax over every line, so it can be narrower
     * than the constraint width.
     */
    val width: Double
        get() {
            var maxLineWidth = 0f
            for (line in 0..<layout.lineCount) {
                maxLineWidth = maxOf(maxLineWidth, layout.getLineMax(line))
            }
            return scale.dp(maxLineWidth)
        }

    val height: Double
        get() = scale.dp(layout.height)

    /**
     * The baselines come from the first and last lines, and leading is always 0.
     */
    val measurement: News4000TextMeasurement
        get() = News4000TextMeasurement(
            width = width,
            height = height,
            leading = 0.0,
            firstBaseline = scale.dp(layout.getLineBaseline(0)),
            lastBaseline = scale.dp(layout.getLineBaseline(layout.lineCount - 1)),
        )
}
