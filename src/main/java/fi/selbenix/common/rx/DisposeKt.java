package fi.selbenix.common.rx;

import fi.selbenix.rxjava.disposables.Disposable;
import fi.selbenix.rxjava.internal.disposables.DisposableContainer;

public final class DisposeKt {

    /**
     * Does nothing, so a call site can show that its subscription is left undisposed.
     */
    public static final void ignoreDisposable(Disposable disposable) {}

    /**
     * The container then decides when the disposable is disposed.
     */
    public static final void disposeIn(Disposable disposable, DisposableContainer disposableContainer) {
        disposableContainer.add(disposable);
    }
}
