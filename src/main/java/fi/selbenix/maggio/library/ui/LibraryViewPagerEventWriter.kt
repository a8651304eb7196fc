package fi.selbenix.maggio.library.ui

import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.model.TabConfigurationProvider

/**
 * Writes an analytics event for each tab page of a library swiper that is selected (and, through
 * the swiper, for the page that shows when the swiper appears), naming the tab.
 */
class LibraryViewPagerEventWriter(
    private val tabConfigurationProvider: TabConfigurationProvider,
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // Pages before the first tab configuration arrives have no tab to name.
        val tab = tabConfigurationProvider.currentTabConfigurations?.getOrNull(position) ?: return
        LibraryAnalytics.write(
            Event.create("Library Tab Selected")
                .withAttribute("TabIdentifier", tab.identifier)
                .withAttribute("TabName", tab.name)
                .withAttribute("TabPosition", position),
        )
    }
}
