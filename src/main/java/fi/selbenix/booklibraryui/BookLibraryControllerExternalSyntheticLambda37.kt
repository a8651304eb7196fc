/*
 * Function1 with one captured value: classId 0 fetches ratings for the captured URL from a
 * RatingsProvider, and any other id places the captured Placeable in the given PlacementScope and
 * returns Unit.
 */
package fi.selbenix.booklibraryui

import androidx.compose.ui.layout.Placeable
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import java.net.URL
import kotlin.Unit

class BookLibraryControllerExternalSyntheticLambda37(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.ratingsForUrl(
                captured as URL,
                value as RatingsProvider
            )
            else -> {
                val placeable = captured as Placeable
                with(value as Placeable.PlacementScope) {
                    // Offset 0,0 is the start corner, mirrored to the right edge under a
                    // right-to-left layout.
                    placeable.placeRelative(0, 0)
                }
                Unit
            }
        }
    }
}
