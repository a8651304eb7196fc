/*
 * Pairs a title's info with the item that displays it.
 */
package fi.selbenix.maggio.library.n3k

public data class TitleItem(
    val titleInfo: TitleInfo,
    val displayItem: DisplayItem,
)
