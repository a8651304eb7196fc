package fi.selbenix.common.utils

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.UiThreadExecutor

/** Runs work in the background and hands its result to a callback on the UI thread. */
object LegacyAsyncTask {
    @JvmStatic
    fun <T> asyncTask(background: () -> T, onResult: (T) -> Unit) {
        ExecutorPool.cpuExecutor.execute {
            val result = background()
            UiThreadExecutor.execute { onResult(result) }
        }
    }
}
