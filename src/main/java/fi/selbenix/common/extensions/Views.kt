package fi.selbenix.common.extensions

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView

/**
 * Tints the text view's compound drawables with one colour for every state.
 */
fun TextView.setDrawableTintColorFromInt(color: Int) {
    compoundDrawableTintList = ColorStateList.valueOf(color)
}

/**
 * Tints the image with one colour for every state.
 */
fun ImageView.setTintColorFromInt(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}
