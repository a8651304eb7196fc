/*
 * Gson model of the user's saved lists, keyed by their JSON names, where any list may be absent.
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName

data class Lists(
    @SerializedName("saved-articles") val savedArticles: List<SavedItem>?,
    @SerializedName("topics") val savedTopics: List<SavedItem>?,
    @SerializedName("editions-bookmarks") val editionsBookmarks: List<EditionBookmark>?) {

    /**
     * Reduces the named list to id-only items. An unknown key or a missing list yields an empty
     * list, so "topics" with null topics returns empty.
     */
    fun mapToItem(listId: String): List<ListApiItem> {
        return when (listId) {
            "saved-articles" -> savedArticles?.map { ListApiItem(it.id) } ?: emptyList()
            "topics" -> savedTopics?.map { ListApiItem(it.id) } ?: emptyList()
            "editions-bookmarks" -> editionsBookmarks?.map { ListApiItem(it.id) } ?: emptyList()
            else -> emptyList()
        }
    }
}
