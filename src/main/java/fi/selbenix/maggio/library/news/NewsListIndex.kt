/*
 * Locates a news list entry by its row number and item number.
 */
package fi.selbenix.maggio.library.news

data class NewsListIndex(
    val row: Int,
    val item: Int,
)
