package fi.selbenix.common.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Ensures only one underlying single task is active at once.
 *
 * Can be called simultaneously from multiple coroutines, any other than the active one will wait on
 * the result of the active.
 */
class SingleFlight<T>(private val scope: CoroutineScope, private val block: suspend () -> T) {

    private var current: Deferred<T>? = null
    private val mutex = Mutex()

    suspend fun run(): T {
        val deferred = mutex.withLock {
            current
                // null it if active is not active to let next exec completely next time
                ?.takeIf { it.isActive }
                ?: asyncWithOuterScope(scope) { block() }.also { current = it }
        }

        // Once task is complete null it, so next call will get a new result
        // and not receive the result forever
        suspend fun clearIfInactive(): Unit = mutex.withLock {
            // Only clear our own task, because another caller may already have replaced it with a
            // newer one.
            if (current === deferred && !deferred.isActive) {
                current = null
            }
        }

        return try {
            deferred.await()
        } catch (e: Throwable) {
            // NonCancellable lets the cleanup take the mutex even when this caller was cancelled,
            // so a finished task is not left cached.
            withContext(NonCancellable) { clearIfInactive() }
            throw e
        }.also {
            withContext(NonCancellable) { clearIfInactive() }
        }
    }
}
