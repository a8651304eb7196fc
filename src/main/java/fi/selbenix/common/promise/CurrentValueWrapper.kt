/*
 * Reads the latest value of a CurrentValueObservable in four ways: directly, as a one-shot Single,
 * by callback, or by suspending until a value exists.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface CurrentValueWrapper<T : Any> {
    val observable: CurrentValueObservable<T>

    val single: Single<T>
        get() = observable
                .take(1)
                .singleOrError()

    val value: T?
        get() = observable.value

    /**
     * If a value is already present, block runs at once on the caller's thread. Otherwise it runs
     * once, on the first emission.
     */
    fun last(block: (T) -> Unit) {
        val currentValue = value
        if (currentValue != null) {
            block.invoke(currentValue)
        } else {
            single.subscribeBy(onSuccess = { currentValue -> block.invoke(currentValue) })
        }
    }

    /**
     * Only a successful value resumes the coroutine, so an observable that ends or fails without a
     * value leaves it suspended.
     */
    suspend fun value(): T {
        return suspendCoroutine { continuation: Continuation<T> ->
            last { value -> continuation.resume(value) }
        }
    }
}
