/*
 * Caches one result in a SingleSubject, wrapping it in Optional so that a stored null still makes
 * isSet true. get calls blockingGet only after hasValue is true, so it does not wait for set.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.Optional
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

/**
 * Helper class for caching result values from single observable.
 * @param T The result type of the cached single
 */
public class ProviderSingleOptionalWrapper<T : Any> {

    private var singleSubject: SingleSubject<Optional<T>> = SingleSubject.create()
    public val single: Single<Optional<T>> = singleSubject

    public fun get(): T? {
        return if (singleSubject.hasValue()) {
            val value = singleSubject.blockingGet()
            value.value
        } else {
            null
        }
    }

    public fun getOrSet(provider: () -> T?): T? {
        val cached = get()
        // A stored null reads the same as unset here, so provider is invoked again and its result
        // is passed to set again.
        return if (cached == null) {
            val updated = provider.invoke()
            set(updated)
            updated
        } else {
            cached
        }
    }

    public fun isSet(): Boolean {
        return singleSubject.hasValue()
    }

    public fun set(value: T?) {
        singleSubject.onSuccess(Optional(value))
    }

    public suspend fun value(): T? {
        return single.valueOrThrow().value
    }

    public suspend fun valueOrNull(): T? {
        return single.valueOrNull()?.value
    }
}
