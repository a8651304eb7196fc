package fi.selbenix.maggio.library.n3k

import kotlin.math.max
import kotlin.math.min

/**
 * A rectangle in layout points: origin at the top left, y growing downwards. Frames are changed
 * in place when items move, so the fields are mutable.
 */
data class LayoutRect(
    @JvmField var x: Double,
    @JvmField var y: Double,
    var width: Double,
    var height: Double,
) : LayoutPoint {
    override fun getX(): Double = x
    override fun getY(): Double = y

    val midX: Double get() = x + width / 2.0
    val midY: Double get() = y + height / 2.0
    val maxX: Double get() = x + width
    val maxY: Double get() = y + height
    val origin: LayoutPoint get() = point(x, y)
    val size: Size get() = Size(width, height)

    override fun moving(dX: Double, dY: Double): LayoutRect = copy(x = x + dX, y = y + dY)

    /** The rectangle inside the insets: leading and trailing on the x axis, top and bottom on y. */
    fun inset(insets: EdgeInsets): LayoutRect =
        LayoutRect(x + insets.leading, y + insets.top, width - insets.width, height - insets.height)

    /** True when the point lies inside, the top and left edges included. */
    fun contains(point: LayoutPoint): Boolean =
        point.getX() >= x && point.getX() < maxX && point.getY() >= y && point.getY() < maxY

    /** The smallest rectangle that holds both. */
    fun union(other: LayoutRect): LayoutRect {
        val minX = min(x, other.x)
        val minY = min(y, other.y)
        return LayoutRect(minX, minY, max(maxX, other.maxX) - minX, max(maxY, other.maxY) - minY)
    }

    companion object {
        @JvmStatic
        val zero: LayoutRect = LayoutRect(0.0, 0.0, 0.0, 0.0)

        /** A point as an empty rectangle at x, y. */
        @JvmStatic
        fun point(x: Double, y: Double): LayoutRect = LayoutRect(x, y, 0.0, 0.0)
    }
}
