/*
 * Reports a drawable's size to expressions. Width and height are the intrinsic values run through
 * the scaler, while the aspect ratio uses the unscaled intrinsic values, so 200 by 100 gives 2.0.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable

internal data class EvaluationNamespaceDrawableWrapper(
    val drawable: Drawable,
    val scaler: ValueScaler,
) : EvaluationNamespace {
    override fun get(property: String): Any? {
        return when (property) {
            "width" -> scaler.scalePixels(drawable.intrinsicWidth.toDouble())
            "height" -> scaler.scalePixels(drawable.intrinsicHeight.toDouble())
            "aspectRatio" -> drawable.intrinsicWidth.toDouble() / drawable.intrinsicHeight.toDouble()
            else -> null
        }
    }
}
