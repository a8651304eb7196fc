package fi.selbenix.editions.reader.editions.compose

import androidx.compose.ui.geometry.Rect
import java.util.UUID

/**
 * Placement of one spread in the reader's layout, in layout coordinates.
 *
 * @param rect The spread's bounds, padding excluded.
 * @param leftItemRect The left page inside [rect], relative to the spread (Rect.Zero when there is none).
 * @param rightItemRect The right page inside [rect], relative to the spread (Rect.Zero when there is none).
 * @param snappingPoints The layout x offsets at which each of the spread's items rests.
 * @param ids The content ids of the spread's items, in order.
 * @param zoom The spread's own zoom; 1 when not zoomed.
 */
data class ItemLayoutAttributes(
    val index: Int,
    val rect: Rect,
    val leftItemRect: Rect,
    val rightItemRect: Rect,
    val padding: Padding,
    val snappingPoints: List<Float>,
    val ids: List<UUID>,
    val zoom: Float,
    val isAd: Boolean,
) {
    /** A zoomed spread is drawn above its neighbours. */
    val zIndex: Float get() = if (zoom > 1f) 1f else 0f
}
