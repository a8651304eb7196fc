/*
 * Checks how the ad manager loads, copies and deletes ads per container, tells its listeners, and
 * serves slot flights chosen by a JavaScript selector, driving it through InternalAccessor.
 * LocalAdServer finishes each queued download inside queueDownload itself: memory downloads get
 * the selector script and file downloads get a one-page zip. The second test instead holds its
 * downloads and fails them by hand. The manager's work completes asynchronously, so each step
 * polls with waitFor. waitFor runs the main looper's pending work between checks and gives up
 * after ten seconds.
 */
package fi.selbenix.ads

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import fi.selbenix.ads.interfaces.PersistentListener
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import fi.selbenix.maggio.library.ads.RichieAdView
import fi.selbenix.maggio.library.ads.RichieAdViewProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdManagerRulesTest {
    /**
     * Robolectric's application for this test; every container and the manager's own ads directory
     * live under its filesDir.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    /** Answers every request locally: the selector url with the script, any other with a one-page ad package. */
    private class LocalAdServer(private val selectorScript: String) : AppdataNetworking, UrlDownloadFactory {
        // The URL of each queued download, in queue order; the slot test reads the first entry to
        // check the selector request's query.
        val requests = mutableListOf<String>()
        override val urlDownloadFactory: UrlDownloadFactory get() = this
        override fun downloadToFile(url: URL, targetFile: File) = URLDownload(url, targetFile)
        override fun downloadToMemory(url: URL) = URLDownload(url)
        override fun queueDownload(urlDownload: URLDownload) = queueDownload(urlDownload, false)
        override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) {
            requests.add(urlDownload.url.toString())
            val target = urlDownload.destinationFile
            // A download made by downloadToMemory has no destination file and gets the selector
            // script; one made by downloadToFile gets the zip written to its file.
            if (target == null) {
                urlDownload.downloadedBytes = selectorScript.toByteArray()
            } else {
                // The container's uuid directory may not exist yet, so it is created before
                // writing.
                target.parentFile?.mkdirs()
                target.writeBytes(packageZip())
            }
            // The status is set before the listener runs, so the manager sees 200 when it handles
            // onCompletion.
            urlDownload.httpStatusCode = 200
            // onStart and then onCompletion with success and no error run synchronously on the
            // caller's thread, before queueDownload returns.
            urlDownload.listener.onStart(urlDownload)
            urlDownload.listener.onCompletion(urlDownload, true, null)
        }
        // Queues like any other download; nothing earlier is cancelled.
        override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = queueDownload(urlDownload)
        override fun cancelAllDownloads() = Unit
        override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) = Unit

        // The zip holds one entry, index.html, which the first test expects to find unpacked under
        // the container's uuid directory. `use` closes the stream and so finishes the archive
        // before toByteArray reads it; reading the bytes earlier would give an incomplete zip.
        private fun packageZip(): ByteArray = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("index.html"))
                zip.write("<html></html>".toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
    }

    /**
     * Polls until the condition holds and fails with "timed out" after 10 000 ms. Each round runs
     * the main looper's queued work and then sleeps 10 ms so background threads can progress.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loadsCopiesAndDeletesAdsPerContainerAndTellsListeners() {
        // The empty script matters only to memory downloads; this test loads ads directly and
        // never asks the selector.
        val manager = InternalAccessor.createAdManager(context, "app", StorageOption.INTERNAL, LocalAdServer(""))
        val events = mutableListOf<String>()
        val listener = object : PersistentListener {
            override fun onLoadStarted(identifier: String, containerDir: File) { events += "started ${containerDir.name}" }
            override fun onDownloadStarted(identifier: String, containerDir: File) { events += "download ${containerDir.name}" }
            override fun onDownloadProgress(identifier: String, containerDir: File, downloadedBytes: Long, expectedSize: Long) = Unit
            override fun onLocalCopyStarted(identifier: String, containerDir: File) { events += "copy ${containerDir.name}" }
            override fun onLoaded(identifier: String, containerDir: File) { events += "loaded ${containerDir.name}" }
            override fun onLoadFailed(identifier: String, containerDir: File) { events += "failed ${containerDir.name}" }
        }
        // The listener is added before the first load, so it hears all of issueA's events.
        InternalAccessor.addPersistentListenerInternal(manager, listener)
        val uuid = UUID.randomUUID()
        val url = URL("https://ads.invalid/ad.zip")
        val issueA = File(context.filesDir, "issueA")
        val issueB = File(context.filesDir, "issueB")

        // The download lands as issueA/<uuid>/index.html, the path checked two lines below.
        InternalAccessor.loadAdInternal(manager, uuid, "ad", url, issueA)
        waitFor { InternalAccessor.hasLoadedAdInternal(manager, "ad", issueA) }
        assertTrue(File(File(issueA, uuid.toString()), "index.html").exists())

        // The same uuid in another container is copied, not downloaded again.
        InternalAccessor.loadAdInternal(manager, uuid, "ad", url, issueB)
        waitFor { InternalAccessor.hasLoadedAdInternal(manager, "ad", issueB) }
        // hasLoaded can turn true before the last callback arrives, so the test also waits for all
        // five events. For issueB the expected order has only a copy and a load, with no start or
        // download event.
        waitFor { events.size == 5 }
        assertEquals(listOf("started issueA", "download issueA", "loaded issueA", "copy issueB", "loaded issueB"), events)

        // Deleting the ad from issueA leaves the copy in issueB loaded, since ads are kept per
        // container.
        InternalAccessor.deleteAdInternal(manager, "ad", issueA)
        assertFalse(InternalAccessor.hasLoadedAdInternal(manager, "ad", issueA))
        assertTrue(InternalAccessor.hasLoadedAdInternal(manager, "ad", issueB))

        // A removed listener hears nothing more.
        InternalAccessor.removePersistentListenerInternal(manager, listener)
        // Clearing issueB makes the following load real work again, and its events must not reach
        // the removed listener, so the count stays at 5.
        InternalAccessor.deleteContainerInternal(manager, issueB)
        InternalAccessor.loadAdInternal(manager, uuid, "ad", url, issueB)
        waitFor { InternalAccessor.hasLoadedAdInternal(manager, "ad", issueB) }
        assertEquals(5, events.size)
    }

    @Test
    fun adsWaitingOnAFailedDownloadOfTheirUuidAreLoadedInTurn() {
        // Only file downloads are kept, and none is completed until failNext does it; memory
        // downloads are dropped unanswered.
        val held = mutableListOf<URLDownload>()
        val server = object : AppdataNetworking, UrlDownloadFactory {
            override val urlDownloadFactory: UrlDownloadFactory get() = this
            override fun downloadToFile(url: URL, targetFile: File) = URLDownload(url, targetFile)
            override fun downloadToMemory(url: URL) = URLDownload(url)
            override fun queueDownload(urlDownload: URLDownload) = queueDownload(urlDownload, false)
            override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) { if (urlDownload.destinationFile != null) held += urlDownload }
            override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = queueDownload(urlDownload)
            override fun cancelAllDownloads() = Unit
            override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) = Unit
        }
        val manager = InternalAccessor.createAdManager(context, "app", StorageOption.INTERNAL, server)
        val failed = mutableListOf<String>()
        InternalAccessor.addPersistentListenerInternal(manager, object : PersistentListener {
            override fun onLoadStarted(identifier: String, containerDir: File) = Unit
            override fun onDownloadStarted(identifier: String, containerDir: File) = Unit
            override fun onDownloadProgress(identifier: String, containerDir: File, downloadedBytes: Long, expectedSize: Long) = Unit
            override fun onLocalCopyStarted(identifier: String, containerDir: File) = Unit
            override fun onLoaded(identifier: String, containerDir: File) = Unit
            override fun onLoadFailed(identifier: String, containerDir: File) { failed += containerDir.name }
        })
        val uuid = UUID.randomUUID()
        val url = URL("https://ads.invalid/ad.zip")
        // Waits until count downloads are held, then fails the newest with status 500 and an
        // unsuccessful completion.
        fun failNext(count: Int) {
            waitFor { held.size == count }
            held.last().run { httpStatusCode = 500; listener.onCompletion(this, false, null) }
        }

        // One download is queued for issueC. The second load below, for the same uuid, must not
        // add its own while that one is pending, so failNext(1) still sees a single held download.
        InternalAccessor.loadAdInternal(manager, uuid, "ad", url, File(context.filesDir, "issueC"))
        waitFor { held.size == 1 }
        // The same uuid in another container waits for that download, which then fails.
        InternalAccessor.loadAdInternal(manager, uuid, "ad", url, File(context.filesDir, "issueD"))
        failNext(1)
        // The waiting ad is downloaded in turn and gets an answer of its own.
        failNext(2)
        waitFor { failed.size == 2 }
        // Each container gets its own failure, in the order the loads were made.
        assertEquals(listOf("issueC", "issueD"), failed)
    }

    @Test
    fun slotFlightsFollowTheSelectorAndAreReportedOnce() {
        val uuid = UUID.randomUUID()
        // getAd picks ad1 for "top", the unlisted id "gone" for "side" and nothing for other
        // slots. The selector keeps a log of enabled, shown and not-shown calls, which getState
        // returns as JSON for the manager to save.
        val script = """
            var adSelector = { getInstance: function() {
              var log = { enabled: [], shown: [], notShown: [] };
              return {
                getAdList: function() { return [{ uuid: "$uuid", id: "ad1", url: "https://ads.invalid/ad1.zip" }]; },
                getAd: function(p) { return p.slotName == "top" ? { id: "ad1" } : (p.slotName == "side" ? { id: "gone" } : null); },
                enableAd: function(id) { log.enabled.push(id); },
                didShowAdForSlot: function(id, slot) { log.shown.push(id + "@" + slot); },
                didNotShowAdForSlot: function(id, slot) { log.notShown.push(id + "@" + slot); },
                getState: function() { return JSON.stringify(log); },
                setState: function(s) {}
              };
            } };
        """.trimIndent()
        val server = LocalAdServer(script)
        val manager = InternalAccessor.createAdManager(context, "app", StorageOption.INTERNAL, server)
        // This starts the selector download and the loading of its ad list into ads/slotads, the
        // directory polled below.
        InternalAccessor.setUsesSlotAdsInternal(manager)

        val slotAds = File(File(context.filesDir, "ads"), "slotads")
        waitFor { InternalAccessor.hasLoadedAdInternal(manager, "ad1", slotAds) }
        // The first request is the selector's, and it carries the app identifier given to
        // createAdManager.
        assertTrue(server.requests.first().contains("app_identifier=app"))
        val flight = manager.nextFlightForSlot("top")
        assertNotNull(flight)
        assertEquals("ad1", flight!!.ad.identifier)
        // getAd returns null for "bottom", so there is no flight.
        assertNull(manager.nextFlightForSlot("bottom"))
        // The selector's pick is not loaded: no flight, and the ad counts as not shown.
        assertNull(manager.nextFlightForSlot("side"))
        // The app's "richie" ad slots take their slot's flight through the ad view registry.
        val registry = AdViewProviderRegistry(null)
        // A provider built on this manager answers "richie" slots: a slot that has a flight gets a
        // RichieAdView, and one without gets null.
        registry.registerAdProvider("richie", RichieAdViewProvider(manager))
        registry.updateContext(context, context)
        assertTrue(registry.createAdView("richie", "top", 300, 250, false, null) is RichieAdView)
        assertNull(registry.createAdView("richie", "bottom", 300, 250, false, null))

        // Displaying the same flight twice must still log a single "shown" entry.
        flight.didDisplay()
        flight.didDisplay()

        val stateFile = File(File(context.filesDir, "ads"), "adselector.state")
        // The state file is written asynchronously, so the test waits until it exists and holds
        // the one shown entry.
        waitFor { stateFile.exists() && JSONObject(stateFile.readText()).getJSONArray("shown").length() == 1 }
        val state = JSONObject(stateFile.readText())
        assertEquals("ad1@top", state.getJSONArray("shown").getString(0))
        // ad1 was enabled in the selector once it loaded, and "gone" was reported as not shown for
        // "side" because it never loaded.
        assertEquals("ad1", state.getJSONArray("enabled").getString(0))
        assertEquals("gone@side", state.getJSONArray("notShown").getString(0))
    }
}
