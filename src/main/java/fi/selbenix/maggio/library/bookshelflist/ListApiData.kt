package fi.selbenix.maggio.library.bookshelflist

import kotlinx.serialization.Serializable

/**
 * Serialized as a JSON object whose string keys each hold an array of items.
 */
@Serializable
data class ListApiData(
    val data: Map<String, List<ListApiItem>>
) {
    /**
     * Return the list of items from the data field for given [key].
     * @return List of items found with the given [key] or empty list if not found
     */
    fun mapToItem(key: String): List<ListApiItem> = data[key] ?: emptyList()
}
