package fi.selbenix.maggio.library.news.analytics

import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * Told of each article page that the reader navigates to, and of the reader closing.
 */
interface PageViewEventListener {

    /**
     * Where an article page was opened from; handed between screens as a Serializable argument.
     */
    enum class PageViewEventNavigationSource {
        ARTICLE,
        SECTION_FRONT,
    }

    fun onNavigatedToPage(
        newsArticleIdentification: NewsArticleIdentification,
        navigationSource: NavigationSource,
        gesture: Gesture,
        section: String,
        paymeterRemainingCount: Int,
        paymeterConsumedCount: Int,
        freeArticlesForPeriod: Int,
        paymeterConsumed: Boolean,
    )

    fun onNavigatedToPageWithOverlay(newsArticleIdentification: NewsArticleIdentification)

    fun onClose()
}
