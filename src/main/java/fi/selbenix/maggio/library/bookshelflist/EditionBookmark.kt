/*
 * Gson model of a bookmarked edition page, whose page data is read from the "properties" object.
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName
import java.util.Date

data class EditionBookmark(
    @SerializedName("id") val id: String,
    @SerializedName("addedAt") val addedAt: Date,
    @SerializedName("properties") val page: EditionBookmarkPage
)
