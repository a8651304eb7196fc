/*
 * Converts dp to pixels by multiplying by density, and back by dividing. With density 2, 10 dp is
 * 20 px.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Scale(val density: Double, val textScale: Double) {
    fun dp(value: Double): Double = value / density
    fun px(value: Double): Double = value * density
    fun dp(value: Int): Double = dp(value.toDouble())
    fun dp(value: Float): Double = dp(value.toDouble())
}
