package fi.selbenix.editions.reader.editions.compose.layouts

import androidx.compose.ui.unit.IntSize

object LayoutUtils {
    /** Equal width and height counts as landscape, as for the screen configuration. */
    @JvmStatic
    fun isPortrait(size: IntSize): Boolean = size.width < size.height
}
