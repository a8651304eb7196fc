package fi.selbenix.editions.reader.editions.rendering

import unnamed.dl2
import unnamed.g73
import unnamed.gl2
import unnamed.mo5
import unnamed.sg1
import unnamed.si5

/**
 * Debounces renders for a changing size: a request for a new size is rendered only after [settleMillis]
 * without a newer timer, a request for the active size drops any pending one, and at most one render is
 * watched at a time.
 */
internal class ZoomedRenderSettler(
    private val scope: dl2,
    private val settleMillis: Long = 200L,
) {
    private class Pending(val size: si5, val renderAtSettledSize: (si5) -> mo5?)

    var activeSize: si5? = null
        private set

    private var pending: Pending? = null
    private var timer: mo5? = null
    private var renderInProgress: mo5? = null

    /**
     * Returns true only when [size] is already active and nothing is scheduled.
     */
    fun request(size: si5, renderAtSettledSize: (si5) -> mo5?): Boolean {
        if (size == activeSize) {
            cancelPending()
            return true
        }
        pending = Pending(size, renderAtSettledSize)
        // A running timer is not restarted. The newest request replaces `pending` and is rendered
        // when that timer fires.
        if (timer == null) {
            timer = sg1.c(scope) {
                g73.a(settleMillis)
                timer = null
                renderPending()
            }
        }
        return false
    }

    fun cancelPending() {
        timer?.e(null)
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
        var startedJob: mo5? = null
        // Started lazily so `startedJob` and `renderInProgress` are assigned before the body
        // compares them.
        val job = sg1.c(scope, start = gl2.LAZY) {
            renderJob.V()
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
