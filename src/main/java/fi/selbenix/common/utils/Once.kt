package fi.selbenix.common.utils

import java.util.concurrent.atomic.AtomicBoolean

/** Runs a block on the first call of run only; later calls do nothing. */
class Once {
    private val done = AtomicBoolean(false)

    fun run(block: () -> Unit) {
        if (done.compareAndSet(false, true)) {
            block()
        }
    }
}
