/*
 * Holds edge insets as floats, with summed horizontal and vertical totals.
 */
package fi.selbenix.editions.reader.editions.compose

data class Padding(val left: Float, val top: Float, val right: Float, val bottom: Float) {

    constructor(left: Int, top: Int, right: Int, bottom: Int) : this(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    /**
     * Computed once at construction and left out of equals.
     */
    var width: Float = left + right

    var height: Float = top + bottom

    companion object {
        val Zero = Padding(0f, 0f, 0f, 0f)
    }
}
