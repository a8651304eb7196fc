package fi.selbenix.maggio.library.notifications

import androidx.compose.ui.layout.Placeable

/**
 * Places each placeable of the list at the origin.
 */
class PlaceablesPlacer(
    private val placeables: ArrayList<Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope): Unit =
        with(scope) {
            // Because placement order sets drawing order, later placeables draw on top of earlier
            // ones.
            for (i in placeables.indices) {
                placeables[i].place(0, 0)
            }
        }
}
