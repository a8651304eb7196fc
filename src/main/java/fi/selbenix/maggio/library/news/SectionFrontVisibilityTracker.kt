package fi.selbenix.maggio.library.news

import java.util.concurrent.ConcurrentHashMap

/**
 * Which section front feeds are on screen: each visible swiper reports the feed URL of its selected
 * tab. A feed that asks to skip hidden refreshes is refreshed only while it is visible here.
 */
class SectionFrontVisibilityTracker {
    private val visibleUrls = ConcurrentHashMap<Any, String>()

    /** A null URL means the reporter shows no section front now. */
    fun setVisibleSectionFront(reporter: Any, url: String?) {
        if (url == null) {
            visibleUrls.remove(reporter)
        } else {
            visibleUrls[reporter] = url
        }
    }

    fun isSectionFrontVisible(url: String): Boolean = visibleUrls.containsValue(url)
}
