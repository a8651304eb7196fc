package fi.selbenix.editions.reader.editions.rendering

import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debounces renders for a changing size: a request for a new size is rendered only after [settleMillis]
 * without a newer timer, a request for the active size drops any pending one, and at most one render is
 * watched at a time.
 */
internal class ZoomedRenderSettler(
    private val scope: CoroutineScope,
    private val settleMillis: Long = 200L,
) {
    private class Pending(val size: IntSize, val renderAtSettledSize: (IntSize) -> Job?)

    var activeSize: IntSize? = null
        private set

    private var pending: Pending? = null
    private var timer: Job? = null
    private var renderInProgress: Job? = null

    /**
     * Returns true only when [size] is already active and nothing is scheduled.
     */
    fun request(size: IntSize, renderAtSettledSize: (IntSize) -> Job?): Boolean {
        if (size == activeSize) {
            cancelPending()
            return true
        }
        pending = Pending(size, renderAtSettledSize)
        // A running timer is not restarted. The newest request replaces `pending` and is rendered
        // when that timer fires.
        if (timer == null) {
            timer = scope.launch {
                delay(settleMillis)
                timer = null
                renderPending()
            }
        }
        return false
    }

    fun cancelPending() {
        timer?.cancel(null)
        timer = null
        pending = null
    }

    fun reset() {
        cancelPending()
        activeSize = null
        // The old watcher keeps running, but it then fails its identity check and starts no
        // further render.
        renderInProgress = null
    }

    private fun renderPending() {
        // While a render is watched, `pending` waits, and the watcher renders it when that render
        // finishes.
        if (renderInProgress != null) return
        val request = pending ?: return
        pending = null
        // Set even when the callback returns null, so a repeat request for this size is then a
        // no-op.
        activeSize = request.size
        val renderJob = request.renderAtSettledSize(request.size) ?: return
        var startedJob: Job? = null
        // Started lazily so `startedJob` and `renderInProgress` are assigned before the body
        // compares them.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            renderJob.join()
            // Only the watcher still registered as in progress may clear it and start the next render.
            if (renderInProgress === startedJob) {
                renderInProgress = null
                if (timer == null) renderPending()
            }
        }
        startedJob = job
        renderInProgress = job
        job.start()
    }
}
