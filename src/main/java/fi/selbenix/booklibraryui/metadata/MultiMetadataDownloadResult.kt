/*
 * Holds metadata keyed by guid, plus a separate collection of guids reported as not found.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid

data class MultiMetadataDownloadResult(
    val items: Map<Guid, Metadata>,
    val notFound: Collection<Guid>
) {
    companion object {
        fun empty() = MultiMetadataDownloadResult(emptyMap(), emptyList())
    }
}
