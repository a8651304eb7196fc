/*
 * Pairs the parsed List API data with the raw string it came from.
 */
package fi.selbenix.maggio.library.bookshelflist

data class ListApiDataContainer(
    val listApiData: ListApiData,
    val rawData: String,
)
