package fi.selbenix.maggio.library.n3k

/**
 * Padding around an item's content, in layout points. Leading is the left side, trailing the right.
 */
data class EdgeInsets(
    val top: Double,
    val leading: Double,
    val bottom: Double,
    val trailing: Double,
) {
    /** Leading plus trailing. */
    val width: Double get() = leading + trailing

    /** Top plus bottom. */
    val height: Double get() = top + bottom

    fun rounded(rounder: (Double) -> Double): EdgeInsets =
        EdgeInsets(rounder(top), rounder(leading), rounder(bottom), rounder(trailing))

    companion object {
        @JvmStatic
        val zero: EdgeInsets = EdgeInsets(0.0, 0.0, 0.0, 0.0)

        fun uniform(amount: Double): EdgeInsets = EdgeInsets(amount, amount, amount, amount)

        fun directional(horizontal: Double, vertical: Double): EdgeInsets =
            EdgeInsets(top = vertical, leading = horizontal, bottom = vertical, trailing = horizontal)
    }
}
