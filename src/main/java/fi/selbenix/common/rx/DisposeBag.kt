package fi.selbenix.common.rx

import fi.selbenix.rxjava.disposables.CompositeDisposable

/** Collects subscriptions (disposeIn) and disposes them all at once; one added later is disposed at once. */
typealias DisposeBag = CompositeDisposable
