/*
 * Outcome of choosing an item layout: ignore the item, use the given layout, or none found.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ItemLayout

internal sealed class SelectedLayout {
    object Ignore : SelectedLayout()
    data class Layout(val itemLayout: ItemLayout) : SelectedLayout()
    object NotFound : SelectedLayout()
}
