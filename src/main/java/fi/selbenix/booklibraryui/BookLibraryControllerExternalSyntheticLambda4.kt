/*
 * Function0 over one captured value: classId 0 returns BookLibraryController.getLibraryState for
 * the captured controller, and any other id wraps the current LazyListScope content lambda from a
 * MutableState in a new LazyListIntervalContent.
 */
package fi.selbenix.booklibraryui

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class BookLibraryControllerExternalSyntheticLambda4(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function0<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            0 -> BookLibraryController.getLibraryState(captured as BookLibraryController)
            else -> {
                // The state is read on each invoke, so every call builds content from the lambda
                // held at that moment rather than one fixed when this object was made.
                val state: State<*> = captured as MutableState<*>
                LazyListIntervalContent(state.value as LazyListScope.() -> Unit)
            }
        }
    }
}
