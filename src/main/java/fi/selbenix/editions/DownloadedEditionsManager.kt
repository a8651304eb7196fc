/*
 * Deletes downloaded editions, one or all, through callbacks or as a suspend call.
 */
package fi.selbenix.editions

import java.util.UUID

interface DownloadedEditionsManager {
    fun deleteAllDownloadedEditions(onDeletedEdition: (UUID) -> Unit, completion: () -> Unit)

    fun deleteEdition(uuid: UUID, completion: () -> Unit)

    suspend fun deleteEditionAsync(uuid: UUID)
}
