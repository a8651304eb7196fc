/*
 * Rewrites a laid-out list so that HTML nodes whose height is measured at runtime take the heights
 * stored in a map keyed by item and node. The entry function walks the rows in order. For each
 * item it calls a recursive extension that resizes matching HTML nodes and pushes down siblings
 * below them. It then shifts every later row by how far the previous row's bottom moved. Items
 * that end up unchanged are kept by identity. Sticky items are never resized; one that holds
 * dynamic HTML only logs a warning.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsListIndex

/**
 * Substitute the heights of dynamically sized Html nodes with values from [map].
 */
internal fun applyHtmlHeights(
    map: Map<HtmlKey, Double>,
    output: LayoutOutput,
    log: StylingLog
): LayoutOutput {
    // With no measured heights there is nothing to substitute, so the same output object is
    // returned.
    if (map.isEmpty()) {
        return output
    }
    val indexedItems = output.positionedItems.mapIndexed { rowIndex, row ->
        rowIndex to row
    }
    val positionedItems = mutableListOf<List<ListPositionedItem>>()
    // This is the bottom change of the latest non-empty row, and it accumulates through the rows.
    // For example, if row 0's bottom goes from 100 to 130, the shift is 30. Row 1, with an old
    // bottom of 200 and no change of its own, is moved to 230, so the shift stays 30.
    var lastRowShift = 0.0
    for ((rowIndex, row) in indexedItems) {
        val oldMaxY = row.maxOfOrNull { it.positionedItem.frame.maxY }
        val indexedRow = row.mapIndexed { index, item ->
            index to item
        }
        val newRow = indexedRow.map { (index, item) ->
            val itemKey = ItemKey.of(item, NewsListIndex(rowIndex, index))
            val newPositionedItem = item.positionedItem.applyHtmlHeights(map, itemKey)
                ?: item.positionedItem
            val positioned = if (lastRowShift != 0.0) {
                newPositionedItem.copy(
                    frame = newPositionedItem.frame.copy(
                        y = newPositionedItem.frame.y + lastRowShift
                    )
                )
            } else {
                newPositionedItem
            }
            // This is an identity check, so an item is replaced only when it was resized or
            // shifted.
            if (positioned !== item.positionedItem) {
                item.replacingPositionedItem(positioned)
            } else {
                item
            }
        }
        val newMaxY = newRow.maxOfOrNull { it.positionedItem.frame.maxY }
        // An empty row yields null and leaves the running shift as it was.
        if (oldMaxY != null && newMaxY != null) {
            lastRowShift = newMaxY - oldMaxY
        }
        positionedItems += newRow
    }
    // Sticky items stay outside the row loop, so measured heights are not applied to them.
    output.stickyItem?.positionedItem?.let { item ->
        if (item.containsDynamicHtml()) {
            log.warn("Ignoring the content height of an html node in a sticky item")
        }
    }
    return output.copy(positionedItems = positionedItems)
}

/**
 * Change the heights of dynamic html self or any of the children and shift any subsequent nodes
 * below as necessary
 */
private fun PositionedItem.applyHtmlHeights(
    map: Map<HtmlKey, Double>,
    itemKey: ItemKey
): PositionedItem? {
    return when (val displayItem = displayItem) {
        is DisplayItem.Html -> {
            // A null result means unchanged, which lets the caller keep the original object.
            if (!displayItem.hasDynamicHeight) return null
            val newHeight = map[HtmlKey(itemKey, displayItem)] ?: return null
            // A measured height equal to the current one is treated as no change.
            if (newHeight == frame.height) return null
            copy(
                frame = frame.copy(height = newHeight),
                displayItem = displayItem.copy(size = displayItem.size.copy(height = newHeight))
            )
        }
        else -> {
            val origChildren = children.toMutableList()
            var anyChanged = false
            for ((index, child) in origChildren.withIndex()) {
                val childNew = child.applyHtmlHeights(map, itemKey) ?: continue
                origChildren[index] = childNew
                anyChanged = true
                val delta = childNew.frame.height - child.frame.height
                if (delta == 0.0) continue
                // shift any following children that would be moved.
                for (i in index + 1 until origChildren.size) {
                    val followingChild = origChildren[i]
                    val followingFrame = followingChild.frame
                    // A later sibling moves only if it starts at or below the old bottom of the
                    // resized child and overlaps it horizontally. For example, a child spanning x
                    // 0–100 grows by 30. A sibling at x 50–150, y 60 moves to y 90, while one at x
                    // 120 stays put.
                    if (followingFrame.y >= child.frame.maxY &&
                        followingFrame.x < child.frame.maxX &&
                        followingFrame.maxX > child.frame.x
                    ) {
                        origChildren[i] = followingChild.copy(
                            frame = followingFrame.copy(
                                y = followingFrame.y + delta
                            )
                        )
                    }
                }
            }
            if (!anyChanged) return null
            // The parent grows by the change in its lowest child bottom, clamped at zero. If the
            // bottom goes from 80 to 110, a height of 100 becomes 130.
            val oldMax = children.maxOfOrNull { it.frame.maxY } ?: 0.0
            val newMax = origChildren.maxOfOrNull { it.frame.maxY } ?: 0.0
            copy(
                frame = frame.copy(
                    height = maxOf(0.0, frame.height + newMax - oldMax)
                ),
                children = origChildren
            )
        }
    }
}

/**
 * check if this or any children are html with a dynamic height
 */
private fun PositionedItem.containsDynamicHtml(): Boolean {
    // An HTML node without dynamic height still has its children searched.
    if (displayItem !is DisplayItem.Html || !displayItem.hasDynamicHeight) {
        return children.any { it.containsDynamicHtml() }
    }
    return true
}
