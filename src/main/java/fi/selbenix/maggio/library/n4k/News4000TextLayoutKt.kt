/*
 * Helpers for text layout. They build the styled spannable that News4000TextLayout uses, convert
 * dp letter spacing to ems, and search for the narrowest width at which text fits within a height.
 * news4000MeasureTextWidth measures through measure again and again, starting from the
 * unconstrained single-line size.
 */
@file:JvmName("News4000TextLayoutKt")

package fi.selbenix.maggio.library.n4k

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Divides the spacing in pixels by the font size in pixels. For example, if 1 dp is 2 px, a 16 px
 * font gives 0.125 em. A null or non-finite spacing, or a font size of 0 or less, gives 0.
 */
internal fun news4000LetterSpacingEm(
    letterSpacingDp: Double?,
    oneEmPx: Float,
    scale: News4000Scale,
): Float =
    if (letterSpacingDp == null || !letterSpacingDp.isFinite() || oneEmPx <= 0f) {
        0f
    } else {
        (scale.px(letterSpacingDp) / oneEmPx).toFloat()
    }

internal fun news4000MeasureTextWidth(
    text: News4000Text,
    maxHeight: Double,
    fonts: News4000Fonts,
    scale: News4000Scale,
): News4000Size {
    val unconstrained = measure(
        text = text,
        constraintWidth = Double.POSITIVE_INFINITY,
        fonts = fonts,
        scale = scale,
    )
    val desiredSize = News4000Size(
        width = unconstrained.width,
        height = unconstrained.height,
    )
    // Empty text, no height limit, or a height below one line keeps its unconstrained size.
    if (
        desiredSize.width <= 0.0 ||
        desiredSize.height <= 0.0 ||
        !maxHeight.isFinite() ||
        maxHeight < desiredSize.height
    ) {
        return desiredSize
    }

    // The line budget is how many single-line heights fit in maxHeight, so 50 over 20 gives 2.
    // With a budget of one line, the single-line size is already the answer.
    val maxLines = max(1, floor(maxHeight / desiredSize.height).toInt())
    if (maxLines == 1) return desiredSize

    // Binary search for the narrowest width that still fits into the allowed height.
    val targetHeight = desiredSize.height * maxLines + 0.5
    var minWidth = 1.0
    var maxWidth = desiredSize.width
    repeat(24) {
        val width = (minWidth + maxWidth) / 2.0
        val layout = measure(
            text = text,
            constraintWidth = width,
            fonts = fonts,
            scale = scale,
        )

        if (layout.height <= targetHeight) {
            maxWidth = width
        } else {
            minWidth = width
        }
    }

    // The fitting width is rounded up to a whole dp and measured again, so the returned height
    // matches that width.
    val roundedWidth = ceil(maxWidth)
    val roundedLayout = measure(
        text = text,
        constraintWidth = roundedWidth,
        fonts = fonts,
        scale = scale,
    )
    return News4000Size(width = roundedWidth, height = roundedLayout.height)
}

/**
 * Always builds with maxLines 0, so no truncation hides overflow while measuring.
 */
private fun measure(
    text: News4000Text,
    constraintWidth: Double,
    fonts: News4000Fonts,
    scale: News4000Scale,
): News4000TextLayout = News4000TextLayout.create(
    text = text,
    constraintWidth = constraintWidth,
    maxLines = 0,
    fonts = fonts,
    scale = scale,
    highContrast = false,
)

internal fun news4000Spannable(
    text: News4000Text,
    fonts: News4000Fonts,
    scale: News4000Scale,
    highContrast: Boolean,
): SpannableStringBuilder {
    val spannable = SpannableStringBuilder()
    // The spans' texts are appended in order, and each style covers only its own range. Empty span
    // texts add nothing and get no spans.
    for (span in text.spans) {
        val start = spannable.length
        spannable.append(span.text)
        val end = spannable.length
        if (start == end) continue

        val style = span.style
        val fontSizePx = scale.px(style.size).toFloat()
        spannable.setSpan(
            News4000FontSpan(
                fonts.typeface(style.font.file),
                fontSizePx,
                news4000LetterSpacingEm(style.letterSpacing, fontSizePx, scale),
            ),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        spannable.setSpan(
            ForegroundColorSpan(style.color.argb(highContrast)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        if (style.underline) {
            spannable.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (span.tapTargets.isNotEmpty()) {
            spannable.setSpan(
                News4000TapTargetSpan(span.tapTargets),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }
    return spannable
}
