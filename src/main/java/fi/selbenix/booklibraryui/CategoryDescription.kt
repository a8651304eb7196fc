/*
 * Describes one category; its icon identifier is its composition name.
 */
package fi.selbenix.booklibraryui

data class CategoryDescription(
    val title: String,
    val bookListName: String,
    val compositionName: String
) {
    val iconIdentifier: String = compositionName
}
