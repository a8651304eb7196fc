/*
 * Converts a rectangle into pixel layout parameters that also carry the left and top offsets.
 */
package fi.selbenix.maggio.library.n4k

import android.view.ViewGroup
import kotlin.math.roundToInt

/**
 * Describes how a `View` is positioned and sized in pixels in its parent [News4000PlainView].
 */
internal class News4000LayoutParams(val left: Int, val top: Int, width: Int, height: Int) :
    ViewGroup.LayoutParams(width, height) {

    companion object {
        fun of(rect: News4000Rect, scale: News4000Scale): News4000LayoutParams {
            val left = scale.px(rect.x).roundToInt()
            val top = scale.px(rect.y).roundToInt()
            // Width and height come from rounding both edges and subtracting, so adjacent
            // rectangles stay touching. With density 1.5, x 1 and width 1 give left 2 and right 3,
            // so the width is 1.
            val width = scale.px(rect.x + rect.width).roundToInt() - left
            val height = scale.px(rect.y + rect.height).roundToInt() - top
            return News4000LayoutParams(left, top, width, height)
        }
    }
}
