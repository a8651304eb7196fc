/*
 * Holds titled book lists; equality lets callers skip unchanged rebuilds.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.metadata.Metadata

data class RelatedViewModel(val items: List<Item>) {
    data class Item(val displayName: String, val books: List<Metadata>)
}
