package fi.selbenix.editions.reader.editions.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import kotlin.math.max

internal data class TextSelectionHandle(
  val edge: TextSelectionEdge,
  val anchor: Offset,
) {
  /** Where to draw the icon. */
  fun iconRect(scale: Float, handleSize: Float): Rect {
    // anchor is unscaled, so it is scaled before placing the icon.
    val offset = anchor * scale
    return when (edge) {
      // Start icon ends at the anchor and End icon begins there. Example: anchor (10,20), scale 2,
      // size 8 gives a Start rect from x 12 to 20 and y 40 to 48.
      TextSelectionEdge.Start -> Rect(
        offset = offset.copy(x = offset.x - handleSize),
        size = Size(width = handleSize, height = handleSize),
      )
      TextSelectionEdge.End -> Rect(
        offset = offset,
        size = Size(width = handleSize, height = handleSize),
      )
    }
  }

  /** Where to listen to touches. */
  fun touchRect(scale: Float, handleSize: Float, touchSize: Float): Rect {
    val rect = iconRect(scale, handleSize)
    // The touch area is never smaller than the icon. It is centred on the icon's centre.
    val size = max(handleSize, touchSize)
    return Rect(
      offset = rect.center.copy(x = rect.center.x - size / 2, y = rect.center.y - size / 2),
      size = Size(width = size, height = size),
    )
  }

  companion object {
    /** For Java callers: [anchor] is the anchor Offset's packed x and y. */
    @JvmStatic fun at(edge: TextSelectionEdge, anchor: Long) = TextSelectionHandle(edge, Offset(anchor))
  }
}
