package fi.selbenix.common.ui.tabbar

/** Told when its tab is shown or hidden. */
interface TabVisibility {
    fun onTabVisibilityChanged(visible: Boolean)
}
