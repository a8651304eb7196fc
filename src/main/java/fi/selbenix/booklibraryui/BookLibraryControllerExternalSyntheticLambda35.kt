/*
 * Function1 holding one captured value and routing by classId: 0 tells the captured
 * BookLibraryController about a changed Collection via onItemsChanged, and any other id merges a
 * RemoteMetadataResult with the captured Map through BookMetadataProvider.mergeRemoteMetadata.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.metadata.RemoteMetadataResult

class BookLibraryControllerExternalSyntheticLambda35(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.onItemsChanged(
                captured as BookLibraryController,
                value as Collection<*>
            )
            else -> BookMetadataProvider.mergeRemoteMetadata(
                captured as Map<*, *>,
                value as RemoteMetadataResult
            )
        }
    }
}
