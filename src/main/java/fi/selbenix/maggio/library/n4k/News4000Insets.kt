/*
 * Holds four edge insets as doubles, with one shared all-zero value.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Insets(
    val top: Double,
    val bottom: Double,
    val left: Double,
    val right: Double
) {

    companion object {
        /**
         * Equals any insets built from four zeros.
         */
        val zero = News4000Insets(
            top = 0.0,
            bottom = 0.0,
            left = 0.0,
            right = 0.0,
        )
    }
}
