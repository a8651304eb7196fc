package fi.selbenix.maggio.library.bookshelflist

import kotlinx.serialization.Serializable

/**
 * id has no default, so decoding fails for an item without it.
 */
@Serializable
data class ListApiItem(
    val id: String
)
