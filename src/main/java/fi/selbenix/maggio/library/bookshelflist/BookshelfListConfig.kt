/*
 * Holds the Gson-read list settings, a base URL and named list ids, both nullable.
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName

data class BookshelfListConfig(
        @SerializedName("base_url") val baseUrl: String?,
        @SerializedName("list_ids") val listIds: Map<String, String>?
)
