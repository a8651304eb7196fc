package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.ColorGroup

/**
 * A laid-out feed: its rows, the sticky item if any, the screen's background color and the shared
 * state keys that the layout read (a change to one of them calls for a new layout).
 */
data class LayoutOutput(
    val accessedStateKeys: Set<String>,
    val backgroundColor: ColorGroup?,
    val positionedItems: List<List<ListPositionedItem>>,
    val stickyItem: ListPositionedItem?,
)
