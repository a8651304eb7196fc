/*
 * Parses a small feed that contains an article with a child, a banner ad and a second article. It
 * checks which items become articles, which publisher ids they get, the indexes they are numbered
 * with, and the rawValues map each item keeps of its JSON fields.
 */
package fi.selbenix.maggio.library.news

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewsFeedParserTest {
    private val feedJson = """{"section":{"name":"Front"},"articles":[
        |{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d01","publisher_id":"p1","title":"One","list_layout_style":"featured",
        | "photos":[],"children":[{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d02","title":"Child","list_layout_style":"small_group_item"}]},
        |{"layout":"ad","ad_provider":"banner","id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d03"},
        |{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d04","publisher_id":"p3","title":"Three","list_layout_style":"featured"}]}""".trimMargin()

    @Test
    fun aFeedGivesItsArticlesInOrderWithIndexesIdsAndLightRawValues() {
        // The lambda supplies a publisher id for items that have none. Only the child lacks one
        // here, so only the child gets "generated".
        val feed = NewsFeedParser.parseNewsFeed(feedJson) { "generated" }!!

        assertEquals("Front", feed.section?.name)
        val articles = feed.articles!!
        // The banner ad item is not an article, so the list holds only p1 and p3.
        assertEquals(listOf("p1", "p3"), articles.map { it.publisherId })
        val child = articles[0].children!!.single()
        assertEquals("generated", child.publisherId)
        // Indexes run depth-first over every item, the banner ad included.
        assertEquals(listOf(0, 1, 3), listOf(articles[0].originalIndex, child.originalIndex, articles[1].originalIndex))
        assertEquals("One", articles[0].rawValues?.get("title"))
        // "photos" is present in the first article's JSON but left out of its rawValues.
        assertFalse(articles[0].rawValues!!.containsKey("photos"))
        assertEquals("Child", child.rawValues?.get("title"))
    }
}
