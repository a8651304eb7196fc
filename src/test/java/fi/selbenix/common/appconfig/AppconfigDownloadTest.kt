/*
 * Drives AppconfigDownload through three downloads against a scripted queue that stands in for the
 * network. It checks each result, the If-None-Match header each request sent, and what ends up
 * stored. The Server class answers synchronously by filling in the download and calling its
 * listener, so each download call completes before the next starts.
 */
package fi.selbenix.common.appconfig

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.URLDownload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppconfigDownloadTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Answers each queued download with the next (status, body, etag), noting the etag sent. */
    private class Server(vararg answers: Triple<Int, String?, String?>) : IUrlDownloadQueue {
        // Answers are used front first, one per download; a download beyond the last answer makes
        // removeFirst throw.
        val answers = ArrayDeque(answers.toList())
        val sentEtags = mutableListOf<String?>()
        override val urlDownloadFactory: UrlDownloadFactory get() = throw UnsupportedOperationException()
        override fun queueDownload(urlDownload: URLDownload) {
            val (status, body, etag) = answers.removeFirst()
            sentEtags += urlDownload.requestHeaders["If-None-Match"]
            urlDownload.httpStatusCode = status
            urlDownload.downloadedBytes = body?.toByteArray()
            urlDownload.etag = etag
            // Only a status in the 200s counts as success, so a 304 reaches the listener as
            // unsuccessful with its status code set.
            urlDownload.listener.onCompletion(urlDownload, status / 100 == 2, null)
        }
        override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) = queueDownload(urlDownload)
        override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = queueDownload(urlDownload)
        override fun cancelAllDownloads() = Unit
        override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) = Unit
    }

    /**
     * Builds downloads without touching the network; the Server above fills in their results.
     */
    private val factory = object : UrlDownloadFactory {
        override fun downloadToFile(url: URL, targetFile: File) = URLDownload(url, targetFile)
        override fun downloadToMemory(url: URL) = URLDownload(url)
    }

    @Test
    fun theConfigIsStoredWithItsEtagAndABadBodyFailsAndDropsTheEtag() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        val preferences = context.getSharedPreferences("sdk-download", Context.MODE_PRIVATE)
        val store = ConfigStore(AdsConfig.serializer(), preferences)
        val server = Server(
            Triple(200, """{"ads_identifier": "first"}""", "e1"),
            Triple(304, null, null),
            Triple(200, "not json", "e2"),
        )
        val download = AppconfigDownload(URL("https://config.example/app.json"), factory, server, store, preferences, NetworkStateProvider(context))
        val results = mutableListOf<EtagDownload.Result>()
        // The three calls meet the scripted answers in order: a first config with etag e1, a
        // not-modified reply, then a body that is not JSON with etag e2.
        repeat(3) { download.download { results += it } }

        assertEquals(listOf(EtagDownload.Result.SUCCESS, EtagDownload.Result.NOT_MODIFIED, EtagDownload.Result.FAILED), results)
        // No etag goes out before a config is stored; the stored one's etag goes out after.
        assertEquals(listOf(null, "e1", "e1"), server.sentEtags)
        // The failed third download leaves the first config in place, while the stored etag is
        // removed.
        assertEquals("first", store.config?.adsIdentifier)
        assertNull(preferences.getString("richieappconfigetag", null))
    }
}
