package fi.selbenix.maggio.library.ui.tabs

/**
 * Where a tab is pinned in the tab list: to the left group, the center (unpinned) or the right
 * group.
 */
enum class TabGroup {
    TAB_GROUP_LEFT,
    TAB_GROUP_CENTER,
    TAB_GROUP_RIGHT,
}
