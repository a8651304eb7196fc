package fi.selbenix.common.promise

import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

/**
 * Caches the one value of a provider: [single] succeeds once [set] is called, and keeps that first
 * value (a later set does not replace it).
 */
public class ProviderSingleWrapper<T> {
    private val singleSubject: SingleSubject<T> = SingleSubject.create()
    public val single: Single<T> = singleSubject

    /** The value, or null while none is set. Never blocks. */
    public fun get(): T? = if (singleSubject.hasValue()) singleSubject.value else null

    /** Whether a value has been set. */
    public val isSet: Boolean
        get() = singleSubject.hasValue()

    /** The value that was set; read only once [isSet] is true. */
    public fun value(): T = singleSubject.value!!

    public fun set(value: T) {
        singleSubject.onSuccess(value)
    }

    /** Waits for the value; null when the single fails. */
    @Suppress("UNCHECKED_CAST")
    public suspend fun valueOrNull(): T? = (single as Single<Any>).valueOrNull() as T?
}
