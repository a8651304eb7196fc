/*
 * Drives Fetch with an inline executor, inline queues and a fake network, so every download here
 * finishes inside the call that starts it and the tests can assert right after. The fake network
 * writes each URL's body to the requested path and records the URL, which lets the tests count
 * fetches. Delayed work is recorded rather than run, except in the last test, which runs the held
 * clean-up by hand while a manifest download is pending.
 */
package fi.selbenix.common.richiefetch

import fi.selbenix.common.interfaces.RunnableQueue
import fi.selbenix.common.richiefetch.download.Download
import fi.selbenix.common.richiefetch.download.FileDownloadListener
import fi.selbenix.common.richiefetch.download.IFileDownload
import fi.selbenix.common.richiefetch.download.IFileDownloadFactory
import fi.selbenix.common.richiefetch.manifest.Manifest
import fi.selbenix.common.richiefetch.manifest.ManifestFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FetchTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every URL the fake network is asked for, in order. Comparing this list shows what was not
     * fetched again.
     */
    private val requested = mutableListOf<String>()
    private val delayed = mutableListOf<Long>()
    /**
     * Posted work runs at once. Delayed work only has its delay recorded and never runs, so a
     * clean-up scheduled on this queue does not happen.
     */
    private val queue = object : RunnableQueue {
        override fun post(runnable: Runnable) = runnable.run()
        override fun postDelayed(delayMillis: Long, runnable: Runnable) {
            delayed += delayMillis
        }
    }

    /** The network: a URL ending in "missing" answers 404; others give their body. */
    private fun body(url: String): String =
        if (url.endsWith("manifest.json")) {
            """{"files": [{"url": "files/x", "path": "x.txt", "hash": "hx", "size": ${body("https://example.com/pack/files/x").length}}]}"""
        } else {
            "body of $url"
        }

    /**
     * useCache is ignored. Success is reported inside start, so a download is complete before
     * start returns. Parent folders are made first because paths such as "sub/b.txt" point into
     * folders that do not exist yet, and writeText would otherwise fail.
     */
    private val network = IFileDownloadFactory { url, destinationPath, _ ->
        object : IFileDownload {
            override fun start(listener: FileDownloadListener) {
                requested += url
                if (url.endsWith("missing")) {
                    listener.onFailedDownload(this, 404, null)
                } else {
                    File(destinationPath).apply { parentFile?.mkdirs() }.writeText(body(url))
                    listener.onSucceedDownloadToPath(this, destinationPath, 200)
                }
            }

            override fun cancel() = Unit
        }
    }

    /**
     * Lazy because the TemporaryFolder rule only creates its root when the test starts; calling
     * newFolder while the class is being constructed would throw.
     */
    private val fetch by lazy {
        Fetch(folder.newFolder("base"), folder.newFolder("temp"), null, Executor { it.run() }, queue, queue, queue, network)
    }

    private class Outcome : Download.DownloadDelegate {
        val files = mutableListOf<String>()
        var succeeded = false
        var failure: Exception? = null
        override fun onDownloadFail(download: Download, exception: Exception) { failure = exception }
        override fun onDownloadProgress(download: Download, bytesRead: Long, contentLength: Long) = Unit
        override fun onDownloadSuccess(download: Download) { succeeded = true }
        override fun onFileDownloadedToRelativePath(download: Download, relativePath: String) { files += relativePath }
    }

    /**
     * The declared size is the length of the body the fake network will write for that URL, so it
     * matches the downloaded file.
     */
    private fun file(url: String, path: String, hash: String) =
        ManifestFile(url, path, hash, body(url).length.toLong(), ManifestFile.NONE)

    @Test
    fun eachFileLandsAtItsPathAndEachContentIsFetchedOnce() {
        val a = "https://example.com/a"
        val c = "https://example.com/c"
        val first = folder.root.resolve("first")
        val outcome = Outcome()
        // a.txt and sub/b.txt share URL a and hash h1: both paths get the content, but a is
        // requested only once.
        fetch.startDownloadingManifest(Manifest(listOf(file(a, "a.txt", "h1"), file(a, "sub/b.txt", "h1"), file(c, "c.txt", "h2"))), first.path, outcome)

        assertTrue(outcome.succeeded)
        assertEquals(setOf("a.txt", "sub/b.txt", "c.txt"), outcome.files.toSet())
        assertEquals("body of $a", first.resolve("sub/b.txt").readText())
        assertEquals("body of $c", first.resolve("c.txt").readText())
        assertEquals(listOf(a, c), requested)

        // Another manifest with a file already on disk copies it instead of fetching it again.
        val second = Outcome()
        fetch.startDownloadingManifest(Manifest(listOf(file(a, "d.txt", "h1"))), folder.root.resolve("second").path, second)
        assertTrue(second.succeeded)
        assertEquals("body of $a", folder.root.resolve("second/d.txt").readText())
        assertEquals(listOf(a, c), requested)
        // The temp folders are cleared ten minutes after the last download ends.
        assertEquals(600_000L, delayed.last())
    }

    @Test
    fun aFailedFileFailsTheDownload() {
        val outcome = Outcome()
        fetch.startDownloadingManifest(Manifest(listOf(file("https://example.com/missing", "m.txt", "hm"))), folder.root.resolve("f").path, outcome)
        assertFalse(outcome.succeeded)
        assertTrue(outcome.failure != null)
    }

    @Test
    fun aManifestFromItsUrlResolvesRelativeFilesAndIsStoredForTheNextDownload() {
        val manifestPath = folder.root.resolve("pack.manifest").path
        val outcome = Outcome()
        // The manifest lists "files/x", which is resolved against the manifest URL's folder and
        // gives .../pack/files/x. The second download reuses what the first one stored.
        fetch.startDownloadingManifest("https://example.com/pack/manifest.json", manifestPath, folder.root.resolve("pack").path, outcome)
        assertTrue(outcome.succeeded)
        assertEquals("body of https://example.com/pack/files/x", folder.root.resolve("pack/x.txt").readText())

        val again = Outcome()
        fetch.startDownloadingManifest("https://example.com/pack/manifest.json", manifestPath, folder.root.resolve("pack").path, again)
        assertTrue(again.succeeded)
        // There are two requests in all: the second download fetched neither the manifest nor its
        // file again.
        assertEquals(listOf("https://example.com/pack/manifest.json", "https://example.com/pack/files/x"), requested)
    }

    @Test
    fun theCleanUpAfterADownloadSparesAManifestStillDownloading() {
        val cleanUps = mutableListOf<Runnable>()
        var finishManifest = {}
        // Serves files as usual but holds back the manifest's success until finishManifest is
        // called, which leaves that download pending.
        val slowManifest = IFileDownloadFactory { url, destinationPath, useCache ->
            if (!url.endsWith("manifest.json")) network.getFileDownload(url, destinationPath, useCache) else object : IFileDownload {
                override fun start(listener: FileDownloadListener) {
                    File(destinationPath).writeText(body(url))
                    finishManifest = { listener.onSucceedDownloadToPath(this, destinationPath, 200) }
                }

                override fun cancel() = Unit
            }
        }
        val cleanUpQueue = object : RunnableQueue {
            override fun post(runnable: Runnable) = runnable.run()
            override fun postDelayed(delayMillis: Long, runnable: Runnable) { cleanUps += runnable }
        }
        // A separate Fetch on fresh "base" and "temp" folders. The lazy fetch is never touched in
        // this test, so those names are still free for newFolder, which throws on a folder that
        // already exists.
        val fetch = Fetch(folder.newFolder("base"), folder.newFolder("temp"), null, Executor { it.run() }, queue, queue, cleanUpQueue, slowManifest)
        // Clean-up work scheduled as this download ends is held by cleanUpQueue instead of being
        // run.
        fetch.startDownloadingManifest(Manifest(listOf(file("https://example.com/a", "a.txt", "h1"))), folder.root.resolve("first").path, Outcome())

        val outcome = Outcome()
        fetch.startDownloadingManifest("https://example.com/pack/manifest.json", folder.root.resolve("pack.manifest").path, folder.root.resolve("pack").path, outcome)
        // Runs the held clean-ups while the manifest download is still pending. The loop iterates
        // over a copy in case a clean-up schedules more work.
        cleanUps.toList().forEach { it.run() }
        finishManifest()
        // The download that started before the clean-up must still succeed once its manifest
        // arrives.
        assertTrue(outcome.succeeded)
    }
}
