/*
 * Wraps two unrelated one-argument callbacks in one Function1, chosen by classId: 0 passes a
 * Tuple4 and the captured controller to BookLibraryController.onTupleUpdate, and any other id
 * passes an Optional and the captured PublishSubject to BookMetadataProvider.publishOptional.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.utils.Tuple4
import fi.selbenix.rxjava.subjects.PublishSubject

class BookLibraryControllerExternalSyntheticLambda1(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    /**
     * The captured value and the argument must match the branch that classId selects, or a cast
     * fails at call time.
     */
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.onTupleUpdate(
                captured as BookLibraryController,
                value as Tuple4<*, *, *, *>
            )
            else -> BookMetadataProvider.publishOptional(
                captured as PublishSubject<*>,
                value as Optional<*>
            )
        }
    }
}
