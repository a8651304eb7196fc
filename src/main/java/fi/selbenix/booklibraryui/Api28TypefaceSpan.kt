package fi.selbenix.booklibraryui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Sets a span's text in the given typeface, as TypefaceSpan(Typeface) does from API 28 on. A null
 * typeface leaves the text's own.
 */
class Api28TypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        applyTypeface(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    private fun applyTypeface(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }
}
