/*
 * Bundles render request inputs; data-class equality makes two signatures equal only when every
 * field matches.
 */
package fi.selbenix.editions.reader.editions.compose

import android.graphics.Rect
import androidx.compose.ui.unit.IntSize

internal data class PageItemRequestSignature(
    val useFullRender: Boolean,
    val zoomBucket: Int,
    val drawSize: IntSize,
    val baseRenderSize: IntSize,
    val zoomRenderSize: IntSize,
    val zoomTiles: Set<Rect>
)
