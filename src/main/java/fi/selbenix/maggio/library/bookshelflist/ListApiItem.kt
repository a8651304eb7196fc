package fi.selbenix.maggio.library.bookshelflist

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * id has no default, so decoding fails for an item without it.
 */
@Serializable
data class ListApiItem(
    val id: String,
    /** The item's stored properties; null when the list gives none. */
    val properties: JsonObject? = null,
)
