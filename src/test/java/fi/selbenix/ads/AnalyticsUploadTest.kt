/*
 * Checks that analytics events reach the events endpoint stamped with the user token the manager
 * downloads, and that BillingAnalyticsLogger reports only tracks that actually played.
 * LocalAnalyticsServer answers by URL path: a token download gets one fixed token, an events
 * upload is gunzipped and kept as JSON, and every request completes at once with status 200.
 * Events are not sent on recording. Each test sleeps briefly, moves the main looper's clock 61
 * seconds forward and then polls with waitFor until an upload arrives.
 */
package fi.selbenix.ads

import android.app.Application
import android.os.Looper
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.BillingAnalyticsLogger
import fi.selbenix.common.Guid
import fi.selbenix.common.StorageOption
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsUploadTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /** A local ads service: hands out one user token and keeps each uploaded events batch. */
    private class LocalAnalyticsServer : AppdataNetworking, UrlDownloadFactory {
        val uploads = mutableListOf<JSONObject>()
        override val urlDownloadFactory: UrlDownloadFactory get() = this
        override fun downloadToFile(url: URL, targetFile: File) = URLDownload(url, targetFile)
        override fun downloadToMemory(url: URL) = URLDownload(url)
        override fun queueDownload(urlDownload: URLDownload) = queueDownload(urlDownload, false)
        override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) {
            val path = urlDownload.url.path
            when {
                path.endsWith("/usertoken") -> urlDownload.downloadedBytes = """{"token":"user-1"}""".toByteArray()
                // The upload body is gzip-compressed JSON. Paths other than these two get no body
                // but still complete with 200.
                path.endsWith("/events") -> uploads.add(JSONObject(GZIPInputStream(urlDownload.bytesToUpload.inputStream()).readBytes().decodeToString()))
            }
            urlDownload.httpStatusCode = 200
            urlDownload.listener.onCompletion(urlDownload, true, null)
        }
        override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = queueDownload(urlDownload)
        override fun cancelAllDownloads() = Unit
        override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) = Unit
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun eventsAreUploadedWithTheDownloadedUserToken() {
        val server = LocalAnalyticsServer()
        val manager = InternalAccessor.createAdManager(context, "app", StorageOption.INTERNAL, server)

        // The app reaches the token the way its AdsPrivateApi does, by reflection.
        var token: String? = null
        // getUserToken is not public, so it is looked up by its TokenListener parameter type and
        // made accessible before the call.
        AdManager::class.java.getDeclaredMethod("getUserToken", IAnalyticsUserTokenDownloader.TokenListener::class.java).run {
            isAccessible = true
            invoke(manager, object : IAnalyticsUserTokenDownloader.TokenListener {
                override fun onReceivedToken(userToken: String) { token = userToken }
                override fun onFailedTokenDownload() = Unit
            })
        }
        waitFor { token != null }
        assertEquals("user-1", token)

        // The category "book" and the name parts together form the event name, asserted later as
        // ["book","page","display"].
        InternalAccessor.addAnalyticsEventInternal(manager, "book", JSONArray().put("page").put("display"), JSONObject().put("pages", 3))
        // The sleep lets the event be stored off the main thread before the clock jump brings the
        // upload due.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor { server.uploads.isNotEmpty() }

        // Exactly one batch must have been uploaded. Its event carries the downloaded token and
        // the app identifier passed to createAdManager.
        val event = server.uploads.single().getJSONArray("events").getJSONObject(0)
        assertEquals("""["book","page","display"]""", event.getJSONArray("name").toString())
        assertEquals(3, event.getJSONObject("parameters").getInt("pages"))
        assertEquals("user-1", event.getString("richieUserToken"))
        assertEquals("app", event.getString("richieAppIdentifier"))
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.billinganalyticstest"])
    fun aPausedMusicTrackThatEndsAgainIsNotCountedAsPlayed() {
        val server = LocalAnalyticsServer()
        val manager = InternalAccessor.createAdManager(context, "app", StorageOption.INTERNAL, server)
        // With send_audio_billing_events enabled in Provider's config store, the logger sends
        // billing events at all.
        Provider.configStore.set(ConfigStore(BooksConfig.serializer(), context.getSharedPreferences("books", 0)).apply { setConfig("""{"send_audio_billing_events":true}""") })
        // newGuid returns a nullable value; these fixed strings parse, hence the !!.
        val (paused, played) = listOf("9e8d7c6b-5a49-4382-b1c0-d9e8f7a6b5c4", "1f2e3d4c-5b6a-4798-8a9b-0c1d2e3f4a5b").map { Guid.newGuid(it)!! }

        // The paused track ends twice at 15 s, and the other plays on to 30 s. Only the second
        // track's guid may appear in the upload.
        BillingAnalyticsLogger(manager).apply {
            // Paused at 15 s, then skipped forward while still paused: its end comes a second time.
            onDidStartTrackPlayback(paused, 0)
            onDidEndTrackPlayback(paused, 15_000)
            onDidEndTrackPlayback(paused, 15_000)
            onDidStartTrackPlayback(played, 0)
            onTrackPlaybackDidProgress(played, 30_000)
        }
        Thread.sleep(200)
        // The clock jump sits inside the poll, so every round moves time another 61 s in case the
        // upload is scheduled after the first jump.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); server.uploads.isNotEmpty() }

        val events = server.uploads.first().getJSONArray("events")
        assertEquals(listOf(played.toString()), (0 until events.length()).map { events.getJSONObject(it).getJSONObject("parameters").getString("guid") })
    }
}
