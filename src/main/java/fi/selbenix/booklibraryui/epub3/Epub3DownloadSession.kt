/*
 * Pairs a download's event stream with the job producing it, so callers can both observe and
 * cancel the download.
 */
package fi.selbenix.booklibraryui.epub3

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow

internal class Epub3DownloadSession(
    val events: SharedFlow<Epub3DownloadEvent>,
    private val job: Job,
    private var cancelListener: (() -> Unit)? = null
) {
    fun cancel() {
        job.cancel()
        // The listener is cleared after its first call, so repeated cancels invoke it only once.
        cancelListener?.invoke()
        cancelListener = null
    }
}
