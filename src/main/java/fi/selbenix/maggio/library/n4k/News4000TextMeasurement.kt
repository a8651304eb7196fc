/*
 * Holds a text block's width, height, leading and first and last baselines. zero gives an instance
 * with every field set to 0.
 */
package fi.selbenix.maggio.library.n4k

data class News4000TextMeasurement(
    val width: Double,
    val height: Double,
    val leading: Double,
    val firstBaseline: Double,
    val lastBaseline: Double,
) {
    companion object {
        val zero = News4000TextMeasurement(
            width = 0.0,
            height = 0.0,
            leading = 0.0,
            firstBaseline = 0.0,
            lastBaseline = 0.0,
        )
    }
}
