/*
 * Identifies one numbered HTML node and its source within a list item.
 */
package fi.selbenix.maggio.library.n3k

data class HtmlKey(
    val item: ItemKey,
    val instance: Int,
    val source: String
) {
    constructor(key: ItemKey, html: DisplayItem.Html) : this(
        key, html.instance, html.source
    )
}
