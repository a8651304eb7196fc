package fi.selbenix.common.rx

import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.disposables.Disposable

/**
 * Holds [keepAlive] strongly until the subscription is disposed, so an observable that only weak
 * listeners reach stays alive while someone is subscribed to it.
 */
class KeepAliveDisposable(private val disposable: Disposable, keepAlive: Any) : Disposable {
    @Volatile
    private var keepAlive: Any? = keepAlive

    override fun dispose() {
        keepAlive = null
        disposable.dispose()
    }

    override fun isDisposed(): Boolean = disposable.isDisposed

    /** Passes everything on to [observer]; its subscription keeps [keepAlive] alive. */
    class WrappingObserver<T>(private val observer: Observer<in T>, private val keepAlive: Any) : Observer<T> {
        override fun onSubscribe(d: Disposable) = observer.onSubscribe(KeepAliveDisposable(d, keepAlive))
        override fun onNext(t: T) = observer.onNext(t)
        override fun onError(e: Throwable) = observer.onError(e)
        override fun onComplete() = observer.onComplete()
    }
}
