/*
 * Checks that an article kept for offline reading under two feeds survives when one feed expires,
 * and is removed only when the last feed that kept it expires without it.
 */
package fi.selbenix.maggio.library.news.cache

import fi.selbenix.maggio.library.news.NewsArticleIdentification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewsCacheTest {
    @Test
    fun anArticleStaysWhileOneFeedKeepsIt() {
        // The cache lives in an in-memory database and needs create() before any read or write.
        val cache = NewsCache(NewsCacheDatabase(NewsCacheDatabase.Location.Memory)).apply { create() }
        val article = NewsArticleIdentification("a1")
        val front = URL("https://news.test/front")
        val sport = URL("https://news.test/sport")
        cache.keepArticleForOffline(article, front, "{\"v\":1}".toByteArray())
        // Keeping the same article for a second feed stores the newer data, which the next
        // assertion reads back.
        cache.keepArticleForOffline(article, sport, "{\"v\":2}".toByteArray())

        assertEquals("{\"v\":2}", cache.articleData(article)?.toString(Charsets.UTF_8))
        // Front expires with no articles, yet sport still keeps a1.
        expireSectionCached(emptyList(), cache, front)
        assertTrue(cache.containsArticle(article))
        // Sport now lists only b2, so no feed keeps a1 any longer.
        expireSectionCached(listOf(NewsArticleIdentification("b2")), cache, sport)
        assertFalse(cache.containsArticle(article))
    }
}
