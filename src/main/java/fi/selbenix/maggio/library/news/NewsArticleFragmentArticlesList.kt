package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.CurrentTabListHolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The articles of one article view, in swiper order, from the [ArticleSwiperContent] that the view
 * was opened with. With the swiper off only the opened article is shown. Changes to the entries are
 * told through [events], in the order they are made.
 */
class NewsArticleFragmentArticlesList(
    private val content: ArticleSwiperContent,
    sourceArticlePublisherId: String?,
    isSwiperEnabled: Boolean,
) : NewsArticleFragmentArticles {

    private val articles: List<NewsSectionFeedArticle> =
        if (isSwiperEnabled) {
            content.articles
        } else {
            content.articles.filter { it.publisherId == sourceArticlePublisherId }.take(1)
        }

    private val mutableEntries: MutableList<NewsArticleFragmentArticles.SwiperEntry> =
        articles.mapTo(mutableListOf()) {
            NewsArticleFragmentArticles.SwiperEntry.Article(NewsArticleIdentification(it), content.sectionName)
        }

    private val mutableEvents = MutableSharedFlow<NewsArticleFragmentArticles.Event>(extraBufferCapacity = 64)
    val events: SharedFlow<NewsArticleFragmentArticles.Event> = mutableEvents

    /** The index of the entry shown last, or null before the first page is shown. */
    var shownIndex: Int? = null
        private set

    /**
     * The entry of the opened article: the one from the same feed at the same place when the feed
     * holds the article twice, else the first with its publisher id, else the first entry.
     */
    fun startIndex(publisherId: String?, feedUrl: String?, feedIndex: Int): Int {
        val exact = articles.indexOfFirst {
            it.publisherId == publisherId && it.sourceFeedUrl == feedUrl && it.originalIndex == feedIndex
        }
        if (exact >= 0) return exact
        return articles.indexOfFirst { it.publisherId == publisherId }.coerceAtLeast(0)
    }

    override val entries: List<NewsArticleFragmentArticles.SwiperEntry>
        get() = mutableEntries

    /**
     * The tab whose feed holds the article: the group of tabs that lists the article's feed, found
     * through the article's source feed.
     */
    override fun tabIdForArticle(article: NewsArticleFeedArticle): String? {
        val feedUrl = articles.firstOrNull { it.publisherId == article.publisherId }?.sourceFeedUrl ?: return null
        return CurrentTabListHolder.tabsConfiguration.entries
            .firstOrNull { (_, tabs) -> tabs.any { it.newsFeedConfig?.url == feedUrl } }
            ?.key
    }

    override fun removeEntry(index: Int) {
        if (index !in mutableEntries.indices) return
        mutableEntries.removeAt(index)
        mutableEvents.tryEmit(NewsArticleFragmentArticles.Event.EntryRemoved(index))
    }

    override fun didShowEntryAt(index: Int) {
        shownIndex = index
    }
}
