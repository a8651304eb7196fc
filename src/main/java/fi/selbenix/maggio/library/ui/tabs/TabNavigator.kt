package fi.selbenix.maggio.library.ui.tabs

import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

/**
 * A view that lets the user move between the pages of a view pager: the sliding tab strip, the
 * menu drawer or the floating tab bar.
 */
interface TabNavigator {
    fun setTheme(theme: TabNavigatorTheme)

    fun setTabTitleProvider(tabTitleProvider: TabTitleProvider)

    fun setViewPager(viewPager: ViewPager)

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener)

    fun setTapToScrollToTopListener(tapToScrollToTopListener: TapToScrollToTopListener)
}
