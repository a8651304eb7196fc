/*
 * Adapts a stored Kotlin function to the Function interface, whose single method is apply. With
 * classId 0 the stored function must be a BookLibraryControllerExternalSyntheticLambda27 and goes
 * to BookLibraryController.applyLibraryMapper; any other id expects a
 * BookMetadataProviderExternalSyntheticLambda19 and calls applyMetadataFunction. In both branches
 * value is passed through uncast.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.metadata.BookMetadataProviderExternalSyntheticLambda19
import fi.selbenix.maggio.library.news.applyMetadataFunction
import fi.selbenix.rxjava.functions.Function

class BookLibraryControllerExternalSyntheticLambda28(
    @JvmField val function: Function1<*, *>,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.applyLibraryMapper(
                function as BookLibraryControllerExternalSyntheticLambda27,
                value
            )
            else -> applyMetadataFunction(
                function as BookMetadataProviderExternalSyntheticLambda19,
                value
            )
        }
    }
}
