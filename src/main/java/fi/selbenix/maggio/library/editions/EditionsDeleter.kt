/*
 * Deletion suspends until the manager's callback fires, and only then is the edition emitted, so
 * collectors hear of an edition only after its files are gone.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.Edition
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Deletes downloaded editions and tells [deletedEditionFlow] of each one deleted.
 */
class EditionsDeleter(
    private val downloadedEditionsManager: DownloadedEditionsManager,
    private val scope: CoroutineScope,
) {
    /**
     * The flow has no replay, so a collector that subscribes later never sees earlier deletions;
     * the 16 spare slots let emit go on without waiting for slow collectors.
     */
    private val deletedEditionMutableFlow = MutableSharedFlow<Edition>(extraBufferCapacity = 16)
    val deletedEditionFlow: SharedFlow<Edition> = deletedEditionMutableFlow.asSharedFlow()

    suspend fun deleteEdition(edition: Edition) {
        suspendCoroutine { continuation ->
            downloadedEditionsManager.deleteEdition(edition.id) { continuation.resume(Unit) }
        }
        deletedEditionMutableFlow.emit(edition)
    }

    fun deleteEditionInBackground(edition: Edition) {
        // The caller does not wait for the deletion.
        scope.launch { deleteEdition(edition) }
    }
}
