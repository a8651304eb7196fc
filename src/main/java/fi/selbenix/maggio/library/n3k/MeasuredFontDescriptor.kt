/*
 * Bundles a FontDescriptor with Android Paint.FontMetrics in one data class.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Paint

data class MeasuredFontDescriptor(
    val fontDescriptor: FontDescriptor,
    val metrics: Paint.FontMetrics,
)
