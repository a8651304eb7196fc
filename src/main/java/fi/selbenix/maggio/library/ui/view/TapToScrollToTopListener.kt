package fi.selbenix.maggio.library.ui.view

/**
 * Told when the user taps the already selected tab, which asks the current page to scroll to its
 * top.
 */
interface TapToScrollToTopListener {
    fun onTapToScrollToTop()
}
