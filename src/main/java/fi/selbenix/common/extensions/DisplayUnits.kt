/*
 * Float and Int shorthands for converting between dp and pixels through Helpers; Int input is
 * widened to Float first, so every result is a Float.
 */
package fi.selbenix.common.extensions

import android.content.Context
import fi.selbenix.common.Helpers

fun Float.dpToPx(context: Context): Float {
    return Helpers.convertDpToPixels(context, this)
}

fun Float.pxToDp(context: Context): Float {
    return Helpers.convertPixelsToDp(context, this)
}

fun Int.dpToPx(context: Context): Float {
    return Helpers.convertDpToPixels(context, this.toFloat())
}

fun Int.pxToDp(context: Context): Float {
    return Helpers.convertPixelsToDp(context, this.toFloat())
}
