package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Emits only while someone still listens; a disposed emitter drops the value.
 */
fun <T : Any> SingleEmitter<T>.onSuccessIfNotDisposed(value: T) {
    if (!isDisposed) {
        onSuccess(value)
    }
}

/**
 * A disposed emitter drops the error instead of sending it to the global error handler.
 */
fun <T : Any> SingleEmitter<T>.onErrorIfNotDisposed(error: Throwable) {
    if (!isDisposed) {
        onError(error)
    }
}

/**
 * True once the subject has succeeded or failed.
 */
fun SingleSubject<*>.isCompleted(): Boolean = hasValue() || hasThrowable()

/**
 * Waits for the single's value; its error is thrown here. Cancelling the caller disposes the
 * subscription.
 */
suspend fun <T : Any> Single<T>.valueOrThrow(): T = suspendCancellableCoroutine { cont ->
    val disposable = subscribe({ cont.resume(it) }, { cont.resumeWithException(it) })
    cont.invokeOnCancellation { disposable.dispose() }
}

/**
 * Waits for the single's value; an error gives null.
 */
suspend fun <T : Any> Single<T>.valueOrNull(): T? = valueResult().getOrNull()

/**
 * Waits for the single's value; an error gives a failed Result.
 */
suspend fun <T : Any> Single<T>.valueResult(): Result<T> = try {
    Result.success(valueOrThrow())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}

/**
 * Subscribes with action for the value; an error is only logged. Returns the single, cached, so that
 * an error handler can follow on the same one subscription.
 */
fun <T : Any> Single<T>.success(action: (T) -> Unit): Single<T> {
    val single = cache()
    single.subscribe({ action(it) }, { Log.warn(it) })
    return single
}

/**
 * Subscribes with action for the error. Returns the single.
 */
fun <T : Any> Single<T>.error(action: (Throwable) -> Unit): Single<T> {
    subscribe({}, { action(it) })
    return this
}

/**
 * Runs block in this scope when subscribed; its result is the value and what it throws is the
 * error. Disposing cancels the coroutine.
 */
fun <T : Any> CoroutineScope.coroutineSingle(block: suspend CoroutineScope.() -> T): Single<T> =
    launchSingle(this, EmptyCoroutineContext, block)

/**
 * Runs block in context, outside any caller's scope, when subscribed.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T : Any> coroutineSingle(context: CoroutineContext, block: suspend CoroutineScope.() -> T): Single<T> =
    launchSingle(GlobalScope, context, block)

private fun <T : Any> launchSingle(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> T): Single<T> =
    Single.create { emitter ->
        val job = scope.launch(context) {
            try {
                emitter.onSuccessIfNotDisposed(block())
            } catch (e: Exception) {
                emitter.onErrorIfNotDisposed(e)
            }
        }
        emitter.setCancellable { job.cancel() }
    }
