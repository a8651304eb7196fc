/*
 * Holds how many tiles a layer drew and which rectangles it covered.
 */
package fi.selbenix.editions.reader.editions.compose

import android.graphics.Rect

internal data class LayerDrawResult(
    val visibleTiles: Int,
    val coveredRects: List<Rect>
)
