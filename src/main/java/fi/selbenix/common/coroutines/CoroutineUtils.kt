/*
 * Thin helpers over kotlinx.coroutines that start blocks in a given scope, read a deferred without
 * suspending, block a thread on a coroutine, switch context and retry with exponential backoff.
 * Each extension form delegates to the matching top-level function that takes the receiver as its
 * first argument.
 */
package fi.selbenix.common.coroutines

import fi.selbenix.common.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

public fun <T> asyncWithOuterScope(outerScope: CoroutineScope, block: suspend CoroutineScope.() -> T): Deferred<T> {
    return outerScope.async {
        block()
    }
}

/**
 * Null means either not yet completed or completed with null; getCompleted throws if the deferred
 * failed.
 */
public fun <T> getCompletedValue(completableDeferred: CompletableDeferred<T>): T? {
    return if (completableDeferred.isCompleted) {
        completableDeferred.getCompleted()
    } else {
        null
    }
}

public fun launchWithOuterScope(outerScope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job {
    return outerScope.launch {
        block()
    }
}

/**
 * The extension compiles to the same JVM signature as the top-level launchWithOuterScope, so it
 * needs a distinct JVM name.
 */
@JvmName("launchInOuterScope")
public fun CoroutineScope.launchWithOuterScope(block: suspend CoroutineScope.() -> Unit): Job = launchWithOuterScope(this, block)

@JvmName("asyncInOuterScope")
public fun <T> CoroutineScope.asyncWithOuterScope(block: suspend CoroutineScope.() -> T): Deferred<T> = asyncWithOuterScope(this, block)

@JvmName("completedValueOf")
public fun <T> CompletableDeferred<T>.getCompletedValue(): T? = getCompletedValue(this)

/**
 * Blocks the calling thread until block finishes.
 */
public fun <T> runBlockingWithOuterScope(block: suspend CoroutineScope.() -> T): T = runBlocking {
    block()
}

/**
 * Calls [block] up to [times] times, doubling the delay after each failure,
 * and then makes one last call whose failure is not caught.
 */
public suspend inline fun <T> runWithRetry(
    times: Int = 3,
    initialDelayMillis: Long = 1000,
    block: (Int) -> T
): T {
    // With the defaults, calls 0, 1 and 2 are followed by waits of 1000, 2000 and 4000 ms, then
    // call 3 runs unguarded.
    var currentDelay = initialDelayMillis
    repeat(times) { number ->
        try {
            // Non-local return from the inline lambda exits runWithRetry on the first success.
            return block(number)
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of retrying.
            throw cancellationException
        } catch (throwable: Throwable) {
            Log.error { "Failed with $throwable, retrying in $currentDelay milliseconds" }
        }
        delay(currentDelay.toDuration(DurationUnit.MILLISECONDS))
        currentDelay *= 2
    }
    return block(times)
}

public suspend fun <T> withExecutorContext(executor: Executor, block: suspend CoroutineScope.() -> T): T {
    // Block runs on the executor's threads; the caller resumes in its own context afterwards.
    return withContext(executor.asCoroutineDispatcher(), block)
}

public suspend fun <T> withOuterScopeContext(outerScopeContext: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
    return withContext(outerScopeContext, block)
}
