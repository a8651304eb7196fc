package fi.selbenix.editions

import fi.selbenix.common.IntSize
import java.util.Date
import java.util.UUID

/**
 * One issue of a product in the catalog. productTag is "org/product", or the bare tag when the
 * product tag equals its organization tag.
 */
data class Edition(
    val id: UUID,
    val coverSize: IntSize,
    val title: String,
    val description: String?,
    val date: Date,
    val featuredUntil: Date?,
    val isAvailableFree: Boolean,
    val productTag: String,
    val productName: String,
    val coverUrl: String,
    val metadataVersion: Int,
    val packageVersion: Int,
)
