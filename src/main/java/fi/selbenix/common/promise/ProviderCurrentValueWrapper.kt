/*
 * Keeps the latest value given to update and lets callers read it, get it by callback, or suspend
 * until one exists; all reads go through observable over the shared subject.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.BehaviorSubject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

public class ProviderCurrentValueWrapper<T : Any> {

    private val subject: BehaviorSubject<T> = BehaviorSubject.create<T>()
    public val observable: CurrentValueObservable<T> = CurrentValueObservable(subject)
    public val single: Single<T>
        get() = observable.take(1).singleOrError()
    public val value: T?
        get() = observable.value

    public fun last(function: (T) -> Unit) {
        // With no value yet, the callback waits on single instead, so it runs once with the first
        // value later passed to update.
        value?.let(function) ?: run {
            single.subscribeBy(
                onSuccess = function
            )
        }
    }

    public fun update(t: T) {
        subject.onNext(t)
    }

    public suspend fun value(): T {
        return suspendCoroutine { cont ->
            last(cont::resume)
        }
    }
}
