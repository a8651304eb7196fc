/*
 * Immutable pair of doubles x and y, compared by value.
 */
package fi.selbenix.common.appconfig.n3k

data class GradientPoint(
    val x: Double,
    val y: Double
)
