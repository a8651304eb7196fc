/*
 * Pairs a width and a height, compared by value as a data class.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Size(
    val width: Double,
    val height: Double,
)
