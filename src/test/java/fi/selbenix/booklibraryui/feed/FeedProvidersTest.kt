/*
 * Runs CompositionProvider and PodcastProvider against a JDK HttpServer on loopback. Its single
 * handler records each request URI and answers with whatever body and status the test last set.
 * Tests change those two fields between calls to act out good, unparseable and failing responses.
 * A Robolectric network shadow gives the active network internet capability, and await() pumps the
 * main looper until an Rx Single answers. The assertions cover the URLs requested and how e-book
 * and audiobook entries merge. They also cover which stored copy is served after a bad body or a
 * 500.
 */
package fi.selbenix.booklibraryui.feed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import com.sun.net.httpserver.HttpServer
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.rxjava.Single
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The books library's feeds on the books config's URLs: compositions from the composition prefix URL,
 * and a podcast's details looked up by an episode's RSS id through the podcast query URL.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedProvidersTest {
    /**
     * The server is created fresh in startServer before each test.
     */
    private lateinit var server: HttpServer
    /**
     * The handler reads body and status on server threads while the test thread writes them, so
     * they are volatile.
     */
    @Volatile private var body = ""
    @Volatile private var status = 200
    /**
     * Server threads append to this list under a lock on the list itself. Each entry is a path
     * together with its query string.
     */
    private val requests = mutableListOf<String>()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which the tests then read back from
        // server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            synchronized(requests) { requests.add(exchange.requestURI.toString()) }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            // Closing the response body completes the exchange for the client.
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun <T : Any> Single<T>.await(): T {
        var result: T? = null
        var error: Throwable? = null
        // The result or the error lands in these locals. The loop below idles the main looper so
        // that work posted there can run.
        subscribe({ result = it }, { error = it })
        val end = System.currentTimeMillis() + 20_000
        // Polls every 10 ms for up to 20 seconds, and stops as soon as either callback has fired.
        while (result == null && error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // Rethrows the provider's own error, so the test fails with its real cause.
        error?.let { throw it }
        return result ?: throw AssertionError("no answer in time")
    }

    private fun onlineContext(): Context {
        val context: Context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // The active network is given the internet capability, so connectivity checks through
        // ConnectivityManager see the device as online.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        return context
    }

    /**
     * Builds one JSON member for the "books" object. other is pasted in raw, so callers pass
     * already quoted pairs: "audiobook_id":"audio-1" gives
     * "other_formats":{"audiobook_id":"audio-1"}.
     */
    private fun book(guid: String, format: String, other: String) =
        """"$guid":{"title":"Title $guid","guid":"$guid","cover_width":300,"cover_height":450,"$format":true,
           "other_formats":{$other}}"""

    @Test
    fun aCompositionIsDownloadedWithItsBooksMergedAndABadBodyKeepsTheLastGoodOne() {
        val context = onlineContext()
        val networking = AppdataNetworkingImpl(context)
        // This is a factory, so a second provider over the same directory and preferences can show
        // what was kept on disk.
        fun provider() = CompositionProvider(
            File(context.filesDir, "compositions"),
            URL("http", server.address.hostString, server.address.port, "/books"),
            networking,
            networking,
            context.getSharedPreferences("compositions", Context.MODE_PRIVATE),
            NetworkStateProvider(context),
            JsonSerialization.default,
        )
        val provider = provider()
        // An e-book and its audiobook, each naming the other, and a book without other formats.
        body = """{"data":{
            "book_lists":[{"name":"featured","display_name":"Featured","books":["ebook-1","audio-1","single-1"]}],
            "compositions":[{"name":"front","members":[{"style":"horizontal","title":"Featured","book_list_name":"featured"}]}],
            "books":{${book("ebook-1", "has_epub", "\"audiobook_id\":\"audio-1\"")},
                     ${book("audio-1", "has_audio", "\"epub_id\":\"ebook-1\"")},
                     "single-1":{"title":"Single","guid":"single-1","cover_width":1,"cover_height":1,"has_epub":true}},
            "podcast_series":{},"podcast_episodes":{}}}"""

        // single() also checks that exactly one model came back for the one name.
        val model = provider.fetchCompositions(listOf("front")).await().single()
        assertEquals(listOf("/books/front.json"), requests)
        assertEquals("front", model.composition.name)
        assertEquals(CompositionMember.Style.HORIZONTAL, model.composition.members.single().style)
        // The two formats of one book show as one entry, beside the single-format book.
        val books = model.bookListBooks("Featured")!!
        // Three guids give two entries, because ebook-1 and audio-1 name each other and merge.
        assertEquals(2, books.size)
        // The merged pair takes the first slot and single-1 follows.
        val combined = books[0] as CombinedBookMetadata
        assertEquals(Guid.newGuid("audio-1"), combined.audiobookMetadata.guid)
        assertEquals(Guid.newGuid("ebook-1"), combined.textMetadata.guid)
        assertEquals(Guid.newGuid("single-1"), books[1].guid)

        // A body that does not parse is not kept: the composition read before stays, on disk too.
        body = """{"data":{"book_lists":"""
        // NETWORK preference makes a second request. Its body fails to parse, yet the previous
        // composition is still returned.
        assertEquals("front", provider.composition("front", SourcePreference.NETWORK).await().composition.name)
        assertEquals(2, requests.size)
        // A new provider with the default preference answers from what the first one stored,
        // without making a request, as the unchanged count shows.
        val stored = provider().composition("front").await()
        assertEquals(2, requests.size)
        // This lookup uses the list's name rather than its display name. The two entries show that
        // the stored copy is the merged good one.
        assertEquals(2, stored.bookListBooks("featured")!!.size)
    }

    @Test
    fun aBookWhoseOtherFormatIsNotInTheCompositionIsStillListed() {
        val context = onlineContext()
        val networking = AppdataNetworkingImpl(context)
        val provider = CompositionProvider(File(context.filesDir, "compositions"), URL("http", server.address.hostString,
            server.address.port, "/books"), networking, networking, context.getSharedPreferences("compositions", Context.MODE_PRIVATE),
            NetworkStateProvider(context), JsonSerialization.default)
        // The e-book names an audiobook that the composition does not hold.
        body = """{"data":{"book_lists":[{"name":"new","display_name":"New","books":["ebook-2"]}],
            "compositions":[{"name":"front","members":[{"style":"horizontal","title":"New","book_list_name":"new"}]}],
            "books":{${book("ebook-2", "has_epub", "\"audiobook_id\":\"audio-2\"")}},"podcast_series":{},"podcast_episodes":{}}}"""

        val books = provider.fetchCompositions(listOf("front")).await().single().bookListBooks("New")!!
        // audio-2 is not among the books, so ebook-2 stays in the list on its own instead of being
        // dropped.
        assertEquals(listOf(Guid.newGuid("ebook-2")), books.map { it.guid })
    }

    @Test
    fun anEpisodesPodcastIsQueriedByItsRssIdAndTheStoredCopyServesWhenTheServerFails() {
        val context = onlineContext()
        body = """{"data":{"guid":"series-1","title":"Morning talk","episodes":[
        {"guid":"episode-1","title":"First","series_guid":"series-1","rss_guid":"rss-1"},
        {"guid":"episode-2","title":"Second","series_guid":"series-1","rss_guid":"rss-2","audio_duration":600}]}}"""
        val networking = AppdataNetworkingImpl(context)
        // This provider gets a series URL and a separate query URL. Only the query URL is
        // requested in this test.
        val provider = PodcastProvider(
            File(context.filesDir, "podcasts"),
            URL("http", server.address.hostString, server.address.port, "/podcasts"),
            URL("http", server.address.hostString, server.address.port, "/podcasts/query"),
            networking,
            networking,
            context.getSharedPreferences("podcasts", Context.MODE_PRIVATE),
            NetworkStateProvider(context),
            JsonSerialization.default,
            ContextCompat.getMainExecutor(context),
        )
        // An episode's RSS id leads to the query parameter episode_rss_guid=rss-2.
        val identifier = PodcastIdentifier.EpisodeRssId("rss-2")

        val podcast = provider.networkFirstPodcast(identifier).await()
        assertEquals(listOf("/podcasts/query?episode_rss_guid=rss-2"), requests)
        assertEquals(Guid.newGuid("series-1"), podcast.guid)
        val episode = podcast.episodes!!.single { it.rssGuid == "rss-2" }
        assertEquals(Guid.newGuid("episode-2"), episode.guid)
        // Only the second episode carries audio_duration, and this checks that it was parsed.
        assertEquals(600, episode.audioDuration)

        // The server fails: the copy stored by the first lookup is shown.
        status = 500
        // Network-first still makes a request. The 500 makes the provider fall back to the copy
        // stored by the first lookup, with both episodes in order.
        assertEquals(listOf("First", "Second"), provider.networkFirstPodcast(identifier).await().episodes!!.map { it.title })
        assertEquals(2, requests.size)
    }
}
