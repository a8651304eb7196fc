/*
 * Checks that PlaybackUrlFetch turns each playback address into the URL inside its JSON answer,
 * keeps the order the addresses were asked in, sends the token as a bearer Authorization header,
 * and fails on an empty answer. The fake Server answers every download inside queueDownload
 * itself, calling the listener before that call returns, so each fetch has its outcome before
 * blockingGet has to wait. The server records one header and one priority flag per download, and
 * the test reads them after both fetches.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackUrlFetchTest {
    /** Answers each download by its URL with (status, body), noting the Authorization header and priority. */
    private class Server(val answers: Map<String, Pair<Int, String>>) : IUrlDownloadQueue {
        /**
         * One entry per queued download in call order, null where the request carried no
         * Authorization header.
         */
        val authorizations = mutableListOf<String?>()
        val priorities = mutableListOf<Boolean>()
        override val urlDownloadFactory = object : UrlDownloadFactory {
            override fun downloadToFile(url: URL, targetFile: File) = URLDownload(url, targetFile)
            override fun downloadToMemory(url: URL) = URLDownload(url)
        }
        override fun queueDownload(urlDownload: URLDownload) = queueDownload(urlDownload, false)
        override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) {
            // getValue throws for any URL missing from the map, so a request to an unexpected
            // address fails the test.
            val (status, body) = answers.getValue(urlDownload.getURL().toString())
            authorizations += urlDownload.requestHeaders["Authorization"]
            priorities += topPriority
            urlDownload.httpStatusCode = status
            urlDownload.downloadedBytes = body.toByteArray()
            // Any 2xx status counts as success: 200 / 100 == 2, while 404 / 100 == 4 reports
            // failure.
            urlDownload.listener.onCompletion(urlDownload, status / 100 == 2, null)
        }
        /**
         * This goes through the one-argument overload, which records false, so a true in
         * priorities can only come from a direct call with topPriority true.
         */
        override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) = queueDownload(urlDownload)
        override fun cancelAllDownloads() = Unit
        override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) = Unit
    }

    @Test
    fun playbackUrlsComeInRequestOrderWithTheTokenAndAnEmptyAnswerFails() {
        // The third address answers 200 with an empty body: a success status carrying nothing to
        // parse.
        val server = Server(mapOf(
            "https://books.test/a/playback" to (200 to """{"url":"https://cdn.test/a.mpd"}"""),
            "https://books.test/b/playback" to (200 to """{"url":"https://cdn.test/b.mpd"}"""),
            "https://books.test/c/playback" to (200 to ""),
        ))
        val fetch = PlaybackUrlFetch(server)

        // b is asked before a, and the result comes back b then a.
        val urls = fetch.playbackUrls(listOf(URL("https://books.test/b/playback"), URL("https://books.test/a/playback")), "t0k").blockingGet()
        assertEquals(listOf(URL("https://cdn.test/b.mpd"), URL("https://cdn.test/a.mpd")), urls)
        assertEquals(listOf("Bearer t0k", "Bearer t0k"), server.authorizations)

        // A single URL for playback goes ahead of queued downloads.
        val error = fetch.playbackUrl(URL("https://books.test/c/playback"), null).map { Result.success(it) }
            .onErrorReturn { Result.failure(it) }.blockingGet().exceptionOrNull()
        assertTrue(error is AudiobooksError.BadResponse)
        // The two list fetches were queued without priority; the single playbackUrl call was
        // queued at top priority.
        assertEquals(listOf(false, false, true), server.priorities)
    }
}
