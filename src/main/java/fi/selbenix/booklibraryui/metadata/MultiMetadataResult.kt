/*
 * Pairs metadata keyed by guid with not-found guids, which default to empty.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid

data class MultiMetadataResult(
    val items: Map<Guid, Metadata>,
    val notFound: Collection<Guid> = emptyList()
)
