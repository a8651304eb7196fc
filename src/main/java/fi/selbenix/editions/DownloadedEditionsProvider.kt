/*
 * Lists the downloaded editions and tells whether one uuid is among them.
 */
package fi.selbenix.editions

import java.util.UUID

interface DownloadedEditionsProvider {
    fun downloadedEditions(): List<DownloadedEdition>

    fun isEditionDownloaded(uuid: UUID): Boolean
}
