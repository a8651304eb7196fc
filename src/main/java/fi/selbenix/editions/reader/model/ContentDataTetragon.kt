/*
 * Models a four-cornered outline whose corners need not be axis-aligned, and derives an
 * axis-aligned rectangle covering all four corners.
 */
package fi.selbenix.editions.reader.model

import kotlin.math.ceil
import kotlin.math.floor
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

data class ContentDataTetragon(
    val upperLeft: Offset,
    val upperRight: Offset,
    val bottomRight: Offset,
    val bottomLeft: Offset
) {

    // Pixel-aligned bounding rectangle of the four corners.
    val selectionRect: Rect
        get() {
            val all = listOf(upperLeft, upperRight, bottomRight, bottomLeft)
            // Flooring the minimums and ceiling the maximums widens the box outward, so corners at
            // x 1.2 and 4.6 give 1 to 5.
            val minX = floor(all.minOf { it.x })
            val minY = floor(all.minOf { it.y })
            val maxX = ceil(all.maxOf { it.x })
            val maxY = ceil(all.maxOf { it.y })
            return Rect(minX, minY, maxX, maxY)
        }
}
