package fi.selbenix.maggio.library.ui.view

import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.ui.LibraryPageAdapter
import fi.selbenix.maggio.library.ui.ScrollableFragment

/**
 * Scrolls the page that the pager currently shows back to its top, when that page can scroll.
 */
class LibraryPageScroller(
    private val viewPager: ViewPager,
    private val libraryPageAdapter: LibraryPageAdapter,
) {
    fun scrollCurrentPageToTop() {
        (libraryPageAdapter.getFragmentAt(viewPager.currentItem) as? ScrollableFragment)?.resetScroll()
    }
}
