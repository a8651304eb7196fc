/*
 * Applies chosen alternatives to a laid-out news list, so that each alternatives container shows
 * the alternative picked in a selections map. applyAlternativeSelections walks every section and
 * every item in it, builds an ItemKey for each, and calls the recursive applySelection with a
 * fresh ContainerCounter. applySelection returns a SelectionResult carrying the new item, its
 * height change and a changed flag. Height changes are added to every ancestor on the way up. Each
 * section's growth then becomes a vertical shift for the sections after it.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsListIndex

/**
 * Returns true for any node, or any descendant, whose alternatives data is non-null, whatever its
 * display item is.
 */
private fun containsAlternatives(item: PositionedItem): Boolean {
    return if (item.alternatives != null) {
        true
    } else {
        item.children.any { containsAlternatives(it) }
    }
}

internal fun applyAlternativeSelections(
    selections: Map<AlternativesKey, String>,
    output: LayoutOutput,
    log: StylingLog
): LayoutOutput {
    // With no alternatives anywhere, the same output instance comes back and nothing is copied.
    if (!containsAlternatives(output)) {
        return output
    }

    // Each section is shifted by how much the sections above it grew or shrank.
    var verticalShift = 0.0

    val newLists = output.positionedItems.mapIndexed { listIndex, listItems ->
        val sectionMaxY = listItems.maxOfOrNull { it.positionedItem.frame.maxY }
        val newListItems = listItems.mapIndexed { itemIndex, listItem ->
            val itemKey = ItemKey.of(listItem, NewsListIndex(listIndex, itemIndex))
            // A new counter per top-level item means only the first container met depth-first
            // inside that item gets applied.
            val result = applySelection(listItem.positionedItem, itemKey, selections, log, ContainerCounter())
            val positionedItem = if (verticalShift != 0.0) {
                result.item.copy(frame = result.item.frame.copy(y = result.item.frame.y + verticalShift))
            } else {
                result.item
            }
            // An identity check: unchanged, unshifted items keep their original wrapper.
            if (positionedItem !== listItem.positionedItem) {
                listItem.replacingPositionedItem(positionedItem)
            } else {
                listItem
            }
        }

        val newSectionMaxY = newListItems.maxOfOrNull { it.positionedItem.frame.maxY }
        if (sectionMaxY != null && newSectionMaxY != null) {
            // Because this section's items already carry the old shift, the difference is
            // cumulative: if section 0 grows by 20 and section 1 does not grow, the shift stays
            // 20.
            verticalShift = newSectionMaxY - sectionMaxY
        }

        newListItems
    }

    val stickyItem = output.stickyItem
    // The sticky item is never rewritten, only reported.
    if (stickyItem != null && containsAlternatives(stickyItem.positionedItem)) {
        log.warn("Ignoring an alternatives container in a sticky item")
    }

    return output.copy(
        positionedItems = newLists
    )
}

private fun applySelection(
    item: PositionedItem,
    itemKey: ItemKey,
    selections: Map<AlternativesKey, String>,
    log: StylingLog,
    containerCounter: ContainerCounter
): SelectionResult {
    // Both the alternatives data and an Alternatives display item are needed for this branch;
    // otherwise the children are searched.
    val altContainer = item.alternatives
    (item.displayItem as? DisplayItem.Alternatives)?.let { altContainerDisplay ->
        if (altContainer != null) {
            containerCounter.count += 1
            // A second container under the same top-level item is left unchanged.
            if (containerCounter.count > 1) {
                log.warn(
                    "Ignoring an alternatives container: its item already has one",
                    value = mapOf("container" to altContainerDisplay.id)
                )
                return SelectionResult(item, 0.0, false)
            }

            // An unknown choice is warned about and falls back to the first alternative, as does a
            // missing choice; an empty alternatives list leaves the item unchanged.
            val selectedAlt = selections[AlternativesKey(itemKey, altContainerDisplay.id)]
                ?.let { altChoice ->
                    altContainer.alternatives.firstOrNull { alt ->
                        alt.id == altChoice
                    } ?: run {
                        log.warn(
                            "Alternatives container has no such alternative, showing the default",
                            value = mapOf("container" to altContainerDisplay.id, "alternative" to altChoice)
                        )
                        null
                    }
                }
                ?: altContainer.alternatives.firstOrNull()
                ?: return SelectionResult(item, 0.0, false)

            // The container takes the chosen alternative's height: a 120-high container showing a
            // 180-high alternative reports a delta of 60.
            if (selectedAlt.id != altContainer.shown) {
                val newItem = item.copy(
                    frame = item.frame.copy(height = selectedAlt.item.frame.height),
                    children = listOf(selectedAlt.item),
                    alternatives = altContainer.copy(shown = selectedAlt.id)
                )

                return SelectionResult(
                    newItem,
                    newItem.frame.height - item.frame.height,
                    true
                )
            }
            return SelectionResult(item, 0.0, false)
        }
    }

    var changed = false
    var heightDelta = 0.0
    var lastChildMaxY: Double? = null

    val newChildren = item.children.map { child ->
        val r = applySelection(child, itemKey, selections, log, containerCounter)
        if (r.changed) changed = true
        if (r.delta != 0.0) {
            // The resized child's original bottom edge; later visible siblings starting at or
            // below it are not moved, so they trigger the overlap warning.
            lastChildMaxY = child.frame.maxY
            heightDelta += r.delta
        } else if (
            lastChildMaxY != null &&
            child.frame.y >= lastChildMaxY!! &&
            child.frame.width > 0.0 &&
            child.frame.height > 0.0
        ) {
            log.warn(
                "An alternatives container has a sibling below it; it will be overlapped",
                value = mapOf("sibling" to (child.nodeId ?: "(no id)"))
            )
        }
        r.item
    }

    return if (changed) {
        // The parent grows by the sum of its children's deltas; two children each growing by 10
        // add 20.
        SelectionResult(
            item.copy(
                frame = item.frame.copy(height = item.frame.height + heightDelta),
                children = newChildren
            ),
            heightDelta,
            true
        )
    } else {
        SelectionResult(item, 0.0, false)
    }
}

private fun containsAlternatives(output: LayoutOutput): Boolean {
    return output.positionedItems.any { listItems ->
        listItems.any { containsAlternatives(it.positionedItem) }
    }
}

internal fun ListPositionedItem.replacingPositionedItem(newItem: PositionedItem): ListPositionedItem {
    // Rebuilds the same variant around the new item; empty space keeps only the new item's frame
    // and node ID.
    return when (this) {
        is ListPositionedItem.Article -> {
            ListPositionedItem.Article(positionedArticle = positionedArticle.copy(item = newItem))
        }
        is ListPositionedItem.SectionTitle -> {
            ListPositionedItem.SectionTitle(title = title.copy(item = newItem))
        }
        is ListPositionedItem.BannerAd -> {
            ListPositionedItem.BannerAd(bannerAd = bannerAd.copy(item = newItem))
        }
        is ListPositionedItem.EmptyVerticalSpace ->
            ListPositionedItem.EmptyVerticalSpace(
                PositionedEmptyVerticalSpace(
                    newItem.frame,
                    newItem.nodeId ?: ""
                )
            )
    }
}
