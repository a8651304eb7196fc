/*
 * Reports, through callbacks, the disk space used by one downloaded edition or by all of them, the
 * total in bytes.
 */
package fi.selbenix.editions

import java.util.UUID

interface EditionsDiskUsageProvider {
    fun diskUsageByDownloadedEdition(editionId: UUID, callback: (Long) -> Unit)

    fun totalDiskUsageByDownloadedEditionsInBytes(callback: (Long) -> Unit)
}
