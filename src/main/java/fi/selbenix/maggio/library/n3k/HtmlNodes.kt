/*
 * Gives each HTML node in an item tree a sequential instance number, depth-first, through one
 * shared counter. This lets nodes with the same source in one item be told apart. Trees without
 * HTML are returned untouched.
 */
package fi.selbenix.maggio.library.n3k

/**
 * If [item] contains any Html, number those nodes
 */
internal fun numberHtmlNodes(item: PositionedItem): PositionedItem {
    if (!item.containsHtml()) return item
    return item.numberHtmlNodes(HtmlCounter())
}

internal fun PositionedItem.containsHtml(): Boolean {
    if (displayItem is DisplayItem.Html) return true

    if (children.any { it.containsHtml() }) {
        return true
    }
    // Alternatives are consulted only when no direct child holds HTML.
    if (alternatives?.alternatives != null) {
        return alternatives.alternatives.any { it.item.containsHtml() }
    }
    return false
}

private fun PositionedItem.numberHtmlNodes(counter: HtmlCounter): PositionedItem {
    // Numbering stops at an HTML node; its children are not visited.
    if (displayItem is DisplayItem.Html) {
        val id = counter.next
        counter.next += 1
        return copy(
            displayItem = displayItem.copy(
                instance = id
            )
        )
    }
    // Every alternative is numbered, hidden ones included. Children are rebuilt from the shown
    // one, and become empty if shown is null or matches no id.
    if (alternatives != null) {
        val newAlternatives = alternatives.alternatives.map { placed ->
            placed.copy(item = placed.item.numberHtmlNodes(counter))
        }
        val newChildren = newAlternatives.filter {
            it.id == alternatives.shown
        }.map { it.item }
        return copy(
            children = newChildren,
            alternatives = alternatives.copy(
                alternatives = newAlternatives
            )
        )
    }
    val newChildren = children.map {
        it.numberHtmlNodes(counter)
    }
    return copy(children = newChildren)
}
