/*
 * Gson model holding a bookmark's page number, read from "page_number".
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName

data class EditionBookmarkPage(@SerializedName("page_number") val pageNumber: Int)
