/*
 * Extensions that either drop a subscription's disposable unused or add it to a container.
 */
package fi.selbenix.common.rx

import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.internal.disposables.DisposableContainer

fun Disposable.ignoreDisposable() {}

fun Disposable.disposeIn(disposableContainer: DisposableContainer) {
    disposableContainer.add(this)
}
