/*
 * Holds an optional URL that Gson reads from the "url" JSON key.
 */
package fi.selbenix.maggio.library.bookmarks

import com.google.gson.annotations.SerializedName

data class BookmarksConfiguration(
    @SerializedName("url")
    val url: String?,
) {
}
