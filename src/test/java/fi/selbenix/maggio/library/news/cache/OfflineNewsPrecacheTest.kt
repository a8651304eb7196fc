/*
 * Serves one article and its photo from a loopback HTTP server and precaches a feed through the
 * cache classes. It then switches the server to answer 404 for every path and reads the article
 * back through NewsNetworking. The first test starts caching through SettingsNewsCache, which
 * hands the work to ManualNewsOfflinePrecacher and does not wait, so it polls the cache for the
 * photo. The second test collects the precacher's flow directly and then expires one of the two
 * feeds that keep the article.
 */
package fi.selbenix.maggio.library.news.cache

import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl
import fi.selbenix.maggio.library.news.NewsNetworking
import fi.selbenix.maggio.library.news.NewsNetworkingResult
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.chromium.net.impl.JavaCronetProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OfflineNewsPrecacheTest {
    private val photo = byteArrayOf(1, 2, 3, 4)
    /**
     * Read by the server's handler thread and written by the test thread, hence volatile.
     */
    @Volatile
    private var online = true
    /**
     * Port 0 lets the system pick a free port; base reads the real one after binding.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun start() {
        // The article JSON embeds the photo's URL on this same server, and its photos entry names
        // the local file p1.jpg that fetchArticleAsset later asks for.
        server.createContext("/") { exchange ->
            val body = if (!online) null else when (exchange.requestURI.path) {
                "/articles/a1" -> ("""{"id":"0b4f3c0e-7d7c-4c5e-9a43-1f5b7e2c9d10","publisher_id":"a1","content_html_document":"<p>One</p>",""" +
                    """"photos":[[{"remote_url":"$base/images/p1.jpg","local_name":"p1.jpg","scale_to_device_dimensions":true}]]}""")
                    .toByteArray()
                "/images/p1.jpg" -> photo
                else -> null
            }
            // A length of -1 tells HttpServer there is no body, which is the 404 case.
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun theSettingKeepsTheFeedsArticlesWithTheirPhotosForReadingOffline() {
        val context = RuntimeEnvironment.getApplication()
        val cache = NewsCache(NewsCacheDatabase(NewsCacheDatabase.Location.Memory)).apply { create() }
        // The pure-Java Cronet engine, which needs no native library under Robolectric.
        val engine = JavaCronetProvider(context).createBuilder().build()
        val networking = NewsNetworking(NewsNetworking.CronetConnectionProvider(engine), null, "$base/articles", cache)
        val feedUrl = URL("$base/feeds/front")
        val feedProvider = NewsFeedProviderImpl(feedUrl.toString(), false, false, { false }, { true }) { null }
        // Only a1 has a route on the server; the article gone gets a 404 and must not end up in
        // the cache.
        feedProvider.onNewsFeedDownloaded(NewsFeedParser.parseNewsFeed("""{"articles":[
            {"id":"0b4f3c0e-7d7c-4c5e-9a43-1f5b7e2c9d10","publisher_id":"a1","layout":"big"},
            {"id":"1c5f3c0e-7d7c-4c5e-9a43-1f5b7e2c9d11","publisher_id":"gone","layout":"big"}]}"""))
        // The precacher finds the provider only for feedUrl, the single feed it is given, and
        // analytics events are discarded.
        val settingsNewsCache = SettingsNewsCache(CoroutineScope(Dispatchers.Default), object : EventWriter {
            override fun write(event: Event) = Unit
        }, cache, ManualNewsOfflinePrecacher(context, cache, networking, { url -> feedProvider.takeIf { url == feedUrl } }, { listOf(feedUrl) }))

        settingsNewsCache.cache()

        val photoUrl = URL("$base/images/p1.jpg")
        // Polls every 50 ms for up to ten seconds; if the deadline passes, the assertion below
        // fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (cache.largestAssetIgnoringQueryParameters(photoUrl) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertArrayEquals(photo, cache.largestAssetIgnoringQueryParameters(photoUrl)?.data)
        assertTrue(cache.containsArticle(NewsArticleIdentification("a1")))
        assertFalse(cache.containsArticle(NewsArticleIdentification("gone")))

        // Offline, the article's page and its photo come from the cache.
        online = false
        // With the server offline, an Ok result can come only from the cache.
        val html = networking.fetchArticleHtml("a1") as NewsNetworkingResult.Ok
        assertEquals("<p>One</p>", html.content.readBytes().toString(Charsets.UTF_8))
        assertArrayEquals(photo, (networking.fetchArticleAsset("a1", "p1.jpg") as NewsNetworkingResult.Ok).content.readBytes())
    }

    @Test
    fun anArticleOfTwoFeedsStaysWhenTheFirstFeedDropsIt() {
        val context = RuntimeEnvironment.getApplication()
        val cache = NewsCache(NewsCacheDatabase(NewsCacheDatabase.Location.Memory)).apply { create() }
        val networking = NewsNetworking(NewsNetworking.CronetConnectionProvider(JavaCronetProvider(context).createBuilder().build()), null, "$base/articles", cache)
        val front = URL("$base/feeds/front")
        val feedProvider = NewsFeedProviderImpl(front.toString(), false, false, { false }, { true }) { null }
        feedProvider.onNewsFeedDownloaded(NewsFeedParser.parseNewsFeed("""{"articles":[{"id":"0b4f3c0e-7d7c-4c5e-9a43-1f5b7e2c9d10","publisher_id":"a1","layout":"big"}]}"""))
        // Both feed URLs resolve to the same provider, so a1 is kept under front and sport;
        // collecting inside runBlocking waits until caching is done.
        runBlocking { ManualNewsOfflinePrecacher(context, cache, networking, { feedProvider }, { listOf(front, URL("$base/feeds/sport")) }).cache().collect {} }
        assertTrue(cache.containsArticle(NewsArticleIdentification("a1")))

        // Front expires with no articles, but sport still keeps a1.
        expireSectionCached(emptyList(), cache, front)
        assertTrue(cache.containsArticle(NewsArticleIdentification("a1")))
    }
}
