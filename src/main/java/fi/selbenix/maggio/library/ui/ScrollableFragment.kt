package fi.selbenix.maggio.library.ui

/**
 * A library page whose content scrolls; resetScroll brings it back to the top (a tap on the
 * selected tab or on the app logo).
 */
interface ScrollableFragment {
    fun resetScroll()
}
