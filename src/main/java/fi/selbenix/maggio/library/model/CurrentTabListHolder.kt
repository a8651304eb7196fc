package fi.selbenix.maggio.library.model

import java.util.concurrent.ConcurrentHashMap

/**
 * The tab configurations that each swiper shows now, by its tab group id. The article swiper pages
 * through the tabs of an article's group, or through all of them.
 */
object CurrentTabListHolder {
    val tabsConfiguration: MutableMap<String, Array<TabConfiguration>> = ConcurrentHashMap()
}
