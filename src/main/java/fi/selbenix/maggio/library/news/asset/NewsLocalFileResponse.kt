/*
 * Builds a WebResourceResponse whose body stream is handed back at once, even when the file it
 * will read is not on disk yet. create only adds the MIME type to the stream made by
 * createFileWaitingInputStream. That method schedules loadFromDisk on the background scheduler.
 * loadFromDisk either gives an existing file to the stream straight away or sets up a
 * LocalFileObserver whose callback gives the file over later.
 */
package fi.selbenix.maggio.library.news.asset

import android.webkit.WebResourceResponse
import fi.selbenix.maggio.library.util.LocalFileObserver
import java.io.File
import java.io.InputStream
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

public class NewsLocalFileResponse {
    public companion object Factory {

        public fun create(
            filename: String,
            mimeType: String,
            backgroundScheduler: ScheduledExecutorService,
            observerCallbackExecutor: Executor,
        ): WebResourceResponse {
            val inputStream = createFileWaitingInputStream(filename, backgroundScheduler, observerCallbackExecutor)
            // The encoding argument is null; only the MIME type and the waiting stream are
            // supplied.
            return WebResourceResponse(mimeType, null, inputStream)
        }

        public fun createFileWaitingInputStream(
            filename: String,
            backgroundScheduler: ScheduledExecutorService,
            observerCallbackExecutor: Executor,
        ): InputStream {
            val inputStream = BlockingFileInputStream()
            // The disk check runs as a scheduled task rather than inline, so the caller gets the
            // stream back without touching the file system.
            backgroundScheduler.schedule(
                {
                    loadFromDisk(
                        filename,
                        inputStream,
                        backgroundScheduler,
                        observerCallbackExecutor
                    )
                },
                1L, TimeUnit.MILLISECONDS
            )
            return inputStream
        }

        private fun loadFromDisk(
            filename: String,
            inputStream: BlockingFileInputStream,
            backgroundScheduler: ScheduledExecutorService,
            observerCallbackExecutor: Executor,
        ) {
            val file = File(filename)

            // A file that already exists is handed over directly and no observer is created.
            if (file.exists()) {
                inputStream.fileIsOnDisk(file)
                return
            }

            // The observer callback passes the same File built above, so the stream gets the path
            // the caller asked for once it appears.
            LocalFileObserver(filename, backgroundScheduler, observerCallbackExecutor) {
                inputStream.fileIsOnDisk(file)
            }
        }
    }
}
