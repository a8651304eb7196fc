package fi.selbenix.common

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's shared background executors: one thread for file system work, one for CPU work that
 * must stay in order, and a pool for CPU work that need not.
 */
object ExecutorPool {
    @JvmStatic
    val fsExecutor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory("richie-fs"))

    @JvmStatic
    val cpuExecutor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory("richie-cpu"))

    @JvmStatic
    val cpuPoolExecutor: ExecutorService =
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors().coerceAtLeast(2), threadFactory("richie-cpu-pool"))

    /**
     * For decoding and other CPU work on network responses, apart from the UI's CPU work.
     */
    @JvmStatic
    val networkCpuPool: ExecutorService =
        Executors.newFixedThreadPool(2, threadFactory("richie-network-cpu"))

    @JvmStatic
    val uiExecutor: Executor = UiThreadExecutor

    private fun threadFactory(name: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { runnable ->
            Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }
}
