/*
 * Immutable shadow description: color, radius, and horizontal and vertical offset.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Shadow(
    val color: News4000Color,
    val radius: Double,
    val offsetX: Double,
    val offsetY: Double,
)
