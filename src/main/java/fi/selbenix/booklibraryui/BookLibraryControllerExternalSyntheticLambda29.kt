package fi.selbenix.booklibraryui

import androidx.compose.ui.layout.Placeable
import kotlin.Unit

class BookLibraryControllerExternalSyntheticLambda29(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.onSignal(
                captured as BookLibraryController,
                value as Unit
            )
            else -> {
                val placeable = captured as Placeable
                // placeRelative can only be called inside a PlacementScope, so the value supplies
                // that scope.
                val scope = value as Placeable.PlacementScope
                // Places at the start edge, mirrored for right-to-left parents
                with(scope) {
                    // A zero offset keeps the child flush with the parent's origin.
                    placeable.placeRelative(0, 0)
                }
                // Returns Unit so this branch yields the same result type as onSignal.
                Unit
            }
        }
    }
}
