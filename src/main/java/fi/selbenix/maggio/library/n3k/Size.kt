/*
 * Width and height value with aspect-ratio fitting, growth by insets and whole-number rounding.
 */
package fi.selbenix.maggio.library.n3k

import kotlin.math.ceil
import kotlin.math.floor

data class Size(val width: Double, val height: Double) {

    /**
     * Scales to the enclosing height, limits the result to the enclosing width, and keeps the
     * aspect ratio. Example: 200×100 in 300×300 gives w = min(600, 300) = 300, which yields
     * 300×150.
     */
    fun aspectFitInEnclosing(size: Size): Size {
        val w = minOf(width * size.height / height, size.width)
        return Size(width = w, height = height * w / width)
    }

    fun grownBy(insets: EdgeInsets): Size {
        return Size(width = width + insets.width, height = height + insets.height)
    }

    fun rounded(mode: RoundMode): Size =
        when (mode) {
            RoundMode.UP -> Size(width = ceil(width), height = ceil(height))
            RoundMode.DOWN -> Size(width = floor(width), height = floor(height))
        }

    enum class RoundMode {
        UP,
        DOWN
    }

}
