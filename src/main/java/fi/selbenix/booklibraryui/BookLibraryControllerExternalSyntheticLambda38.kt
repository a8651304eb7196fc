/*
 * Function1 with two captured values, selected by classId: 0 forwards the captured
 * BookLibraryController and ContentState.State with an incoming InitCompletion to
 * onEditionsInitCompleted. Any other id registers the captured View with the captured
 * WindowInsetsHolder and returns a new object built from that same holder and view.
 */
package fi.selbenix.booklibraryui

import android.view.View
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.foundation.layout.`WindowInsetsHolder$Companion$current$lambda$0$0$$inlined$onDispose$1`
import fi.selbenix.booklibraryui.library.EditionsInitToken

class BookLibraryControllerExternalSyntheticLambda38(
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.onEditionsInitCompleted(
                first as BookLibraryController,
                second as ContentState.State,
                value as EditionsInitToken.InitCompletion
            )
            else -> {
                val holder = first as WindowInsetsHolder
                val view = second as View
                // The holder's accessor count for this view is raised before the returned object
                // is built, so both steps always happen together.
                holder.incrementAccessors(view)
                `WindowInsetsHolder$Companion$current$lambda$0$0$$inlined$onDispose$1`(holder, view)
            }
        }
    }
}
