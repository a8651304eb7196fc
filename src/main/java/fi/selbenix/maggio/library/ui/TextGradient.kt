package fi.selbenix.maggio.library.ui

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/**
 * Paints a text view's text with a linear gradient whose points are normalized to the view's size
 * (0,0 top left, 1,1 bottom right), or clears the gradient so the text colour shows again.
 */
object TextGradient {
    fun apply(view: TextView, gradient: ResolvedLinearGradient?) {
        view.getTag(LAYOUT_LISTENER_TAG)?.let {
            view.removeOnLayoutChangeListener(it as android.view.View.OnLayoutChangeListener)
            view.setTag(LAYOUT_LISTENER_TAG, null)
        }
        if (gradient == null) {
            view.paint.shader = null
            view.invalidate()
            return
        }
        // The shader needs the view's size, so it is rebuilt on every layout.
        val listener = android.view.View.OnLayoutChangeListener { v, left, top, right, bottom, _, _, _, _ ->
            (v as TextView).paint.shader = shader(gradient, (right - left).toFloat(), (bottom - top).toFloat())
            v.invalidate()
        }
        view.addOnLayoutChangeListener(listener)
        view.setTag(LAYOUT_LISTENER_TAG, listener)
        view.paint.shader = shader(gradient, view.width.toFloat(), view.height.toFloat())
        view.invalidate()
    }

    private fun shader(gradient: ResolvedLinearGradient, width: Float, height: Float): Shader =
        LinearGradient(
            gradient.startX * width,
            gradient.startY * height,
            gradient.endX * width,
            gradient.endY * height,
            gradient.colors,
            gradient.locations,
            Shader.TileMode.CLAMP,
        )

    private val LAYOUT_LISTENER_TAG = fi.selbenix.maggio.library.standalone.R.id.m_text_gradient_layout_listener
}
