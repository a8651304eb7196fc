/*
 * Picks one of three one-argument callbacks by classId: a button click routed to the captured
 * fragment, a background fill drawn from a Compose color state, or an item list passed with an
 * Optional to CompositionViewModelProvider.onItems.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModelProvider
import fi.selbenix.common.Optional

class BookDetailsFragmentLambda28(
    @JvmField val captured: Any?,
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    /**
     * Ids 0 and 1 are matched exactly; any other value falls through to the item-list branch,
     * where both values may be null.
     */
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> BookDetailsFragment.onButtonClick(
                captured as BookDetailsFragment,
                p1 as ActionBarProvider.ButtonClick,
            )
            // Here the captured value must be a State<Color>, and reading its value inside the
            // draw callback lets Compose redraw when it changes.
            1 -> {
                // Fills the whole draw area with the state's color unless it is unspecified.
                val color = (captured as State<Color>).value
                // Color.Unspecified is a marker rather than a drawable color, so in that case
                // nothing is painted.
                if (color != Color.Unspecified) {
                    (p1 as DrawScope).drawRect(color)
                }
                Unit
            }
            else -> CompositionViewModelProvider.onItems(
                captured as List<*>?,
                p1 as Optional<*>?,
            )
        }
}
