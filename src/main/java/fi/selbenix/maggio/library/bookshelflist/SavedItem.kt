package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName

/**
 * Saved article or topic entry, whose addedAt stays an unparsed string.
 */
data class SavedItem(@SerializedName("id") val id: String, @SerializedName("addedAt") val addedAt: String)
