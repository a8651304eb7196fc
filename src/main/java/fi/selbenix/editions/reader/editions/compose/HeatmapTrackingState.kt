/*
 * Bundles an offset, per-item zoom levels and rectangles, a layout transition state and the
 * swiper's size into one comparable value.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

internal data class HeatmapTrackingState(
  val offset: Offset,
  val zooms: List<Float>,
  val itemRects: List<Rect>,
  val transitionState: LayoutTransition.State,
  val swiperSize: Size,
)
