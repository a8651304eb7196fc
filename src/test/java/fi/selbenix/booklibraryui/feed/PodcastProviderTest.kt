package fi.selbenix.booklibraryui.feed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import com.sun.net.httpserver.HttpServer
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

/** A podcast's details, looked up by an episode's RSS id through the books config's podcast query URL. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PodcastProviderTest {
    private lateinit var server: HttpServer
    @Volatile private var status = 200
    private val body = """{"data":{"guid":"series-1","title":"Morning talk","episodes":[
        {"guid":"episode-1","title":"First","series_guid":"series-1","rss_guid":"rss-1"},
        {"guid":"episode-2","title":"Second","series_guid":"series-1","rss_guid":"rss-2","audio_duration":600}]}}"""
    private val requests = mutableListOf<String>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            synchronized(requests) { requests.add(exchange.requestURI.toString()) }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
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
        subscribe({ result = it }, { error = it })
        val end = System.currentTimeMillis() + 20_000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        error?.let { throw it }
        return result ?: throw AssertionError("no podcast in time")
    }

    @Test
    fun anEpisodesPodcastIsQueriedByItsRssIdAndTheStoredCopyServesWhenTheServerFails() {
        val context: Context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val networking = AppdataNetworkingImpl(context)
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
        val identifier = PodcastIdentifier.EpisodeRssId("rss-2")

        val podcast = provider.networkFirstPodcast(identifier).await()
        assertEquals(listOf("/podcasts/query?episode_rss_guid=rss-2"), requests)
        assertEquals(Guid.newGuid("series-1"), podcast.guid)
        val episode = podcast.episodes!!.single { it.rssGuid == "rss-2" }
        assertEquals(Guid.newGuid("episode-2"), episode.guid)
        assertEquals(600, episode.audioDuration)

        // The server fails: the copy stored by the first lookup is shown.
        status = 500
        assertEquals(listOf("First", "Second"), provider.networkFirstPodcast(identifier).await().episodes!!.map { it.title })
        assertEquals(2, requests.size)
    }
}
