/*
 * Builds the list an opened article view pages through from two parsed feeds that share an
 * article. It then checks two things: which entries the list holds, and which index the view
 * starts at, depending on whether the swiper is on.
 */
package fi.selbenix.maggio.library.news

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which articles an opened article view swipes through, and where it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewsArticleFragmentArticlesListTest {
    /**
     * Parses a feed with one featured article per publisher id. Ids differ only in their last
     * digit, taken from the item's index. Every article is tagged with the given source feed URL,
     * which startIndex later uses to tell apart duplicate ids.
     */
    private fun feed(url: String, vararg publisherIds: String): List<NewsSectionFeedArticle> {
        val articles = publisherIds.withIndex().joinToString(",") { (i, id) ->
            """{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d0$i","publisher_id":"$id","title":"$id","list_layout_style":"featured"}"""
        }
        return NewsFeedParser.parseNewsFeed("""{"section":{"name":"S"},"articles":[$articles]}""") { "x" }!!
            .articles!!.onEach { it.sourceFeedUrl = url }
    }

    @Test
    fun theViewOpensAtTheTappedArticleAndSwipesOnlyWhenTheSwiperIsOn() {
        // "b" stands in both feeds; the second feed's copy is the one tapped.
        val content = ArticleSwiperContent.fromArticles(feed("f1", "a", "b") + feed("f2", "b", "c"), "S")

        val swiping = NewsArticleFragmentArticlesList(content, "b", isSwiperEnabled = true)
        assertEquals(listOf("a", "b", "b", "c"), swiping.entries.map { (it as NewsArticleFragmentArticles.SwiperEntry.Article).article.publisherId })
        // With feed "f2", the start is the second "b" at index 2. Without a feed URL, it is the
        // first "b" at index 1.
        assertEquals(2, swiping.startIndex("b", "f2", 0))
        assertEquals(1, swiping.startIndex("b", null, 0))

        val single = NewsArticleFragmentArticlesList(content, "c", isSwiperEnabled = false)
        // With the swiper off, the list is a single entry made only from the tapped id and the
        // section name "S".
        assertEquals(listOf(NewsArticleFragmentArticles.SwiperEntry.Article(NewsArticleIdentification("c"), "S")), single.entries)
        // The only entry is at 0, so the start index is 0 even though a hint of 1 is passed.
        assertEquals(0, single.startIndex("c", "f2", 1))
    }
}
