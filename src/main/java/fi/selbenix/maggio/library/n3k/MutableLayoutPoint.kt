package fi.selbenix.maggio.library.n3k

/**
 * A point whose coordinates can be changed in place.
 */
data class MutableLayoutPoint(
    @JvmField var x: Double,
    @JvmField var y: Double,
) : LayoutPoint {
    override fun getX(): Double = x
    override fun getY(): Double = y

    override fun moving(dX: Double, dY: Double): MutableLayoutPoint = MutableLayoutPoint(x + dX, y + dY)
}
