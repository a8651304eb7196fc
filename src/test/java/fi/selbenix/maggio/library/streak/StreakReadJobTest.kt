/*
 * Starts the whole app with a streak service, entitlements, reading lists and one front feed
 * served locally. It then follows a single read from the news store into the streak status and
 * onto the list server. The list handler runs on the server's threads while the test reads from
 * it, so both sides go through synchronized on the read list. The app is closed after each test.
 */
package fi.selbenix.maggio.library.streak

import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.jwt
import fi.selbenix.maggio.library.signedInEarlier
import fi.selbenix.maggio.library.waitFor
import java.time.Instant
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * J19: a signed-in reader's read of today's article (an n4k front's mark_article_as_read) counts
 * towards the day's streak and goes to the read list on the list server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class StreakReadJobTest {
    private val app = RunningApp(
        """{"analytics_configuration": {}, "entitlements_url": "BASE/entitlements",
            "oauth2": {"flow": {"type": "pkce"}, "client_id": "app", "scope": "openid",
                "authorization_url": "BASE/authorize", "token_url": "BASE/token"},
            "bookshelf_list": {"base_url": "BASE/lists", "list_ids": {}},
            "tabs_configuration": [{"identifier": "front", "name": "Front", "news_feed": {"url": "BASE/front"}}],
            "streak_service": {"time_zone": "UTC", "streak_view_threshold": 2, "yesterday_feed_url": "BASE/yesterday",
                "lists": {"read_articles": "read", "shared_articles": "shared", "completed_days": "days"}}}"""
    )
    private val read = mutableListOf<String>()

    @After
    fun stop() = app.close()

    @Test
    fun aReadOfTodaysArticleCountsInTheStreakStatus() {
        signedInEarlier("reader-1")
        // The token's sub matches the reader signed in above.
        app.serve("/entitlements") { 200 to """{"token": "${jwt("""{"sub":"reader-1","entitlements":[]}""")}"}""" }
        app.serve("/lists") { exchange ->
            if (exchange.requestMethod == "PUT") synchronized(read) { read += exchange.requestURI.path }
            200 to """{"data":{"read":[],"shared":[],"days":[]}}"""
        }
        app.serve("/front") {
            // The article's date is now, so in the UTC zone that the config names it falls on
            // today and a read of it counts.
            200 to """{"section":{"name":"Front"},"articles":[{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d01","publisher_id":"a1",
                "title":"Today","list_layout_style":"plain","date":"${Instant.now()}"}]}"""
        }
        app.serve("/yesterday") { 200 to """{"section":{"name":"Yesterday"},"articles":[]}""" }
        app.launch()
        val streak = Provider.async!!.streakService!!
        // A first status means the service has loaded before the read is marked.
        waitFor("the streak status") { streak.streakStatus.value }

        Provider.async!!.news4000Stores!!.markArticleAsRead("a1")
        // takeIf holds back the status until the read has raised viewCount above zero.
        val status = waitFor("the read in the status") { streak.streakStatus.value?.takeIf { it.viewCount > 0 } }
        // One read against streak_view_threshold 2 is counted, but the day is not yet complete.
        assertEquals(1 to 2, status.viewCount to status.requiredViewCount)
        // The service writes its actions to the list server a moment later, on the main looper's clock.
        waitFor("the read on the list server") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); synchronized(read) { read.firstOrNull { it.startsWith("/lists/read/") } } }
    }
}
