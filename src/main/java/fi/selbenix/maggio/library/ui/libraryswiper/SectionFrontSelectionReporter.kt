package fi.selbenix.maggio.library.ui.libraryswiper

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.SectionFrontVisibilityTracker

/**
 * Reports a swiper's selected section front to the visibility tracker: the feed URL of the tab at
 * the selected page while the swiper is visible, nothing otherwise. Pages follow the order of tabs,
 * keeping those that have a configuration.
 */
internal class SectionFrontSelectionReporter(
    private val tabs: List<String>,
    private val tracker: SectionFrontVisibilityTracker,
) {
    private var pages: List<TabConfiguration> = emptyList()
    private var selectedTab = 0
    private var swiperIsVisible = false

    fun setSelectedTab(position: Int) {
        selectedTab = position
        report()
    }

    fun setTabConfigurations(configurations: Array<TabConfiguration>) {
        pages = tabs.mapNotNull { tab -> configurations.firstOrNull { it.identifier == tab } }
        report()
    }

    fun setSwiperIsVisible(isVisible: Boolean) {
        swiperIsVisible = isVisible
        report()
    }

    private fun report() {
        val url = if (swiperIsVisible) pages.getOrNull(selectedTab)?.newsFeedConfig?.url else null
        tracker.setVisibleSectionFront(this, url)
    }
}
