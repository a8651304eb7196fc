package fi.selbenix.maggio.library.ui

import java.util.UUID

/**
 * A tab swiper that can be told to show one of its tabs; [AutomaticNavigationController] keeps the
 * swiper of each tab group.
 */
interface SwiperScroller {
    fun showTabFor(identifier: String)

    /**
     * Shows the tab and then scrolls it to the issue [uuid]; [callback] tells whether that
     * succeeded.
     */
    fun showTabFor(identifier: String, uuid: UUID, callback: (Boolean) -> Unit)
}
