/*
 * Runs the whole app against handlers the test registers itself, records each request's method,
 * path and Authorization header, and waits on the app's state. The list handler keeps the saved
 * set, and the saved-feed handler builds the saved tab from that same set. A save or removal
 * therefore shows up in the tab only once the tab's feed is fetched again.
 */
package fi.selbenix.maggio.library.news.savedarticles

import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.jwt
import fi.selbenix.maggio.library.signedInEarlier
import fi.selbenix.maggio.library.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J16: a signed-in user's saved article goes to the user's list on the list server, under the JWT
 * that the entitlements endpoint gives for the user's ID token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class SavedArticlesJobTest {
    /**
     * The config points entitlements, sign-in, the saved tab's feed and the list API at the paths
     * this test serves.
     */
    private val app = RunningApp(
        """{"analytics_configuration": {}, "entitlements_url": "BASE/entitlements",
            "oauth2": {"flow": {"type": "pkce"}, "client_id": "app", "scope": "openid",
                "authorization_url": "BASE/authorize", "token_url": "BASE/token"},
            "tabs_configuration": [{"identifier": "saved", "name": "Saved", "news_feed": {"url": "BASE/saved-feed"}}],
            "bookshelf_list": {"base_url": "BASE/lists", "list_ids": {"saved-articles": "saved"}}}"""
    )
    /**
     * Both collections are touched from the server's threads and the test thread, so every access
     * goes through synchronized(requests).
     */
    private val requests = mutableListOf<String>()
    private val saved = linkedSetOf<String>()

    @After
    fun stop() = app.close()

    @Test
    fun aSavedArticleIsPutOnTheUsersListAndComesBackInTheList() {
        // A user who signed in earlier: the app keeps the ID token.
        val idToken = signedInEarlier("reader-1")
        val entitlements = jwt("""{"sub":"reader-1","entitlements":[]}""")
        app.serve("/entitlements") { exchange ->
            synchronized(requests) { requests += "entitlements ${exchange.requestHeaders.getFirst("Authorization")}" }
            200 to """{"token": "$entitlements"}"""
        }
        app.serve("/lists") { exchange ->
            synchronized(requests) {
                requests += "${exchange.requestMethod} ${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Authorization")}"
                // The article ID is the last path segment; each reply carries the whole current
                // list.
                if (exchange.requestMethod == "PUT") saved += exchange.requestURI.path.substringAfterLast("/")
                if (exchange.requestMethod == "DELETE") saved -= exchange.requestURI.path.substringAfterLast("/")
            }
            200 to """{"data":{"saved":[${saved.joinToString(",") { """{"id":"$it"}""" }}]}}"""
        }
        // The saved tab's feed: the saved articles, as the server makes it from the user's list.
        app.serve("/saved-feed") {
            // The snapshot is taken under the lock; each article gets a GUID ending in its index.
            200 to """{"section":{"name":"Saved"},"articles":[${synchronized(requests) { saved.toList() }.mapIndexed { i, id ->
                """{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d0$i","publisher_id":"$id","title":"$id","list_layout_style":"plain"}"""
            }.joinToString(",")}]}"""
        }
        app.launch()
        // Fails at once if the app did not wire up the saved-articles service or the saved tab.
        val service = Provider.async!!.savedArticlesService!!
        val savedFeed = Provider.async!!.newsFeedProviderFactory!!.getNewsFeedProviderFromTabId("saved")!!
        fun savedTab() = savedFeed.feed?.articles?.map { it.publisherId }
        // takeIf turns a tab that does not match yet into null.
        waitFor("the empty saved tab") { savedTab()?.takeIf { it.isEmpty() } }

        service.saveArticle("a-1")
        val put = waitFor("the list server's PUT") { synchronized(requests) { requests.firstOrNull { it.startsWith("PUT") } } }
        // The list server is called with the entitlements JWT, not the ID token.
        assertEquals("PUT /lists/saved/a-1 Bearer $entitlements", put)
        // The first request was the entitlements exchange, made with the ID token.
        assertEquals("entitlements Bearer $idToken", synchronized(requests) { requests.first() })
        waitFor("the list back from the server") { service.articles.value?.takeIf { it == setOf("a-1") } }
        // The saved tab's feed is fetched again after the save and after the removal.
        waitFor("the saved article in the saved tab") { savedTab()?.takeIf { it == listOf("a-1") } }
        // Forgetting sends a DELETE, which removes the ID from the server's set.
        service.forgetArticle("a-1")
        waitFor("the saved tab without it") { savedTab()?.takeIf { it.isEmpty() } }
    }
}
