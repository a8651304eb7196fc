package fi.selbenix.editions.reader.reflow

import kotlin.math.max
import kotlin.math.min

/**
 * Origin plus size. From parse, width and height are never negative or NaN.
 */
data class ReflowRect(val x: Double, val y: Double, val width: Double, val height: Double) {
    val maxX: Double get() = x + width
    val maxY: Double get() = y + height

    /** True when the two rects share an area; rects that only touch at an edge do not. */
    fun intersects(other: ReflowRect): Boolean =
        x < other.maxX && other.x < maxX && y < other.maxY && other.y < maxY

    /** The area both rects cover, or null when they share none. */
    fun intersection(other: ReflowRect): ReflowRect? {
        if (!intersects(other)) return null
        val left = max(x, other.x)
        val top = max(y, other.y)
        return ReflowRect(left, top, min(maxX, other.maxX) - left, min(maxY, other.maxY) - top)
    }

    /** The smallest rect covering both. */
    fun union(other: ReflowRect): ReflowRect {
        val left = min(x, other.x)
        val top = min(y, other.y)
        return ReflowRect(left, top, max(maxX, other.maxX) - left, max(maxY, other.maxY) - top)
    }

    /** The rect cut row by row into pieces at most [maxWidth] wide and [maxHeight] tall. */
    fun split(maxWidth: Double, maxHeight: Double): List<ReflowRect> {
        val pieces = ArrayList<ReflowRect>()
        var top = y
        while (top < maxY) {
            val height = min(maxHeight, maxY - top)
            var left = x
            while (left < maxX) {
                val width = min(maxWidth, maxX - left)
                pieces += ReflowRect(left, top, width, height)
                left += width
            }
            top += height
        }
        return pieces
    }
}
