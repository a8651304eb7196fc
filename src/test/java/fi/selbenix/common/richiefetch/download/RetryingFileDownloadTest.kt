/*
 * Drives RetryingFileDownload with fake downloads that each answer one status from a list, and
 * with a queue that records every retry delay and then runs it at once. The factory is called once
 * per try with a timeout, which is recorded too. The tests can therefore read how many tries were
 * made, how long each one waited and what timeout each got.
 */
package fi.selbenix.common.richiefetch.download

import fi.selbenix.common.interfaces.RunnableQueue
import org.junit.Assert.assertEquals
import org.junit.Test

class RetryingFileDownloadTest {
    private val delays = mutableListOf<Long>()
    private val timeouts = mutableListOf<Int>()
    /**
     * Because retries run immediately, a whole chain of tries finishes inside start.
     */
    private val queue = object : RunnableQueue {
        override fun post(runnable: Runnable) = runnable.run()
        override fun postDelayed(delayMillis: Long, runnable: Runnable) {
            delays += delayMillis
            runnable.run()
        }
    }
    private var result = ""
    private val listener = object : FileDownloadListener {
        override fun onStart(fileDownload: IFileDownload) = Unit
        override fun onDownloadProgress(fileDownload: IFileDownload, downloadedBytes: Long, totalBytes: Long) = Unit
        override fun onFailedDownload(fileDownload: IFileDownload, statusCode: Int, exception: Exception?) { result = "failed $statusCode" }
        override fun onSucceedDownloadToPath(fileDownload: IFileDownload, path: String, statusCode: Int) { result = "saved $path" }
    }

    /** Each try answers the next status; 200 saves. */
    private fun download(vararg statuses: Int): RetryingFileDownload {
        // Each try takes one status, so each call must list exactly as many statuses as tries are
        // expected; an extra try would make removeFirst throw NoSuchElementException.
        val answers = ArrayDeque(statuses.toList())
        return RetryingFileDownload({ timeout ->
            timeouts += timeout
            object : IFileDownload {
                override fun start(listener: FileDownloadListener) {
                    val status = answers.removeFirst()
                    if (status == 200) listener.onSucceedDownloadToPath(this, "/file", 200) else listener.onFailedDownload(this, status, null)
                }

                override fun cancel() = Unit
            }
        }, queue)
    }

    @Test
    fun serverErrorsAndLostConnectionsAreTriedAgainWithGrowingWaitsOtherErrorsAreNot() {
        // 503 and 0 are both retried. The first try gets timeout 5 and later ones get 60, and the
        // waits double from 1000 ms.
        download(503, 0, 200).start(listener)
        assertEquals("saved /file", result)
        assertEquals(listOf(5, 60, 60), timeouts)
        assertEquals(listOf(1000L, 2000L), delays)

        delays.clear()
        // A 404 fails at once, with no wait.
        download(404).start(listener)
        assertEquals("failed 404", result)
        assertEquals(emptyList<Long>(), delays)

        // Six 500s give up after the sixth try: there are five waits, from 1000 doubling to 16000,
        // and then the last status is reported.
        download(*IntArray(6) { 500 }).start(listener)
        assertEquals("failed 500", result)
        assertEquals(listOf(1000L, 2000L, 4000L, 8000L, 16000L), delays)
    }

    @Test
    fun aCancelWhileARetryWaitsStartsNoFurtherTry() {
        val waiting = mutableListOf<Runnable>()
        var tries = 0
        val download = RetryingFileDownload({
            object : IFileDownload {
                override fun start(listener: FileDownloadListener) {
                    tries++
                    listener.onFailedDownload(this, 503, null)
                }

                override fun cancel() = Unit
            }
        }, object : RunnableQueue {
            override fun post(runnable: Runnable) = runnable.run()
            // The retry is held rather than run, so cancel happens while it waits.
            override fun postDelayed(delayMillis: Long, runnable: Runnable) { waiting += runnable }
        })
        download.start(listener)
        download.cancel()
        waiting.toList().forEach { it.run() }
        assertEquals(1, tries)
    }
}
