package fi.selbenix.maggio.library.n4k

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** The view's bounds with rounded corners of the given radius in pixels. */
class News4000RoundedOutline(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
