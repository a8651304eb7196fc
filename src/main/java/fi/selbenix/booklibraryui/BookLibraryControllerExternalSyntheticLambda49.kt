/*
 * Function1 holding one captured value: classId 0 calls BookLibraryController.syncPositions with
 * the captured PositionSyncNetworking and an incoming URL, and any other id downloads metadata for
 * an incoming String with the captured BookMultiMetadataDownload.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.metadata.BookMultiMetadataDownload
import fi.selbenix.booklibraryui.position.PositionSyncNetworking
import java.net.URL

class BookLibraryControllerExternalSyntheticLambda49(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.syncPositions(
                captured as PositionSyncNetworking,
                value as URL
            )
            else -> BookMultiMetadataDownload.downloadMetadata(
                captured as BookMultiMetadataDownload,
                value as String
            )
        }
    }
}
