/*
 * Sets a fixed typeface, pixel text size and letter spacing on the paint, for both measuring and
 * drawing text.
 */
package fi.selbenix.maggio.library.n4k

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class News4000FontSpan(private val typeface: Typeface, private val textSizePx: Float, private val letterSpacingEm: Float = 0f) : MetricAffectingSpan() {

    /**
     * Both overrides share this one method, so the measured width always matches the drawn text.
     */
    private fun apply(paint: TextPaint) {
        paint.typeface = typeface
        paint.textSize = textSizePx
        paint.letterSpacing = letterSpacingEm
    }

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    override fun updateDrawState(paint: TextPaint) = apply(paint)
}
