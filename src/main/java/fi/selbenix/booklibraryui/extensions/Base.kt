package fi.selbenix.booklibraryui.extensions

import android.view.View

/** Binding adapter of the library's layouts: paints the view's background in color; null keeps the background. */
fun applyBackgroundColor(view: View, color: Int?) {
    color?.let { view.setBackgroundColor(it) }
}
