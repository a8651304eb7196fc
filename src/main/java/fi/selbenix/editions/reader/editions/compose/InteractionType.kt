package fi.selbenix.editions.reader.editions.compose

import androidx.compose.ui.geometry.Offset

/** How a touch interaction on the pages ended. */
sealed class InteractionType {
    data object Fling : InteractionType()
    data class Pan(val centroid: Offset) : InteractionType()
    data class Zoom(val centroid: Offset) : InteractionType()
    data object DoubleTap : InteractionType()
    data object Tap : InteractionType()
}
