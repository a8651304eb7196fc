/*
 * Function1 holding two captured values, first and second, and routing by classId. With 0 it calls
 * BookLibraryController.openUrlInLibrary with the captured URL, the captured controller and the
 * incoming BookLibrary. Any other id passes the captured callback, the captured Function2 and an
 * incoming Throwable to EditionCoverProviderImplCoverBytesForEditionCallback.onCoverError.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.editions.internal.EditionCoverProviderImplCoverBytesForEditionCallback
import java.net.URL

class BookLibraryControllerExternalSyntheticLambda36(
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.openUrlInLibrary(
                first as URL,
                second as BookLibraryController,
                value as BookLibrary
            )
            else -> EditionCoverProviderImplCoverBytesForEditionCallback.onCoverError(
                first as EditionCoverProviderImplCoverBytesForEditionCallback,
                second as Function2<*, *, *>,
                value as Throwable
            )
        }
    }
}
