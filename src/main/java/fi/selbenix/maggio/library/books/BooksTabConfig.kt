package fi.selbenix.maggio.library.books

import com.google.gson.annotations.SerializedName

/**
 * Books tab configuration.
 *
 * @param tabs Tab identifiers.
 */
data class BooksTabConfig(
    @SerializedName("books_tabs")
    val tabs: List<String>,
)
