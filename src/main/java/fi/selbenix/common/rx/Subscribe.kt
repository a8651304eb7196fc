/*
 * Extension functions subscribe Observable, Single, Maybe, Flowable and Completable sources with
 * Kotlin lambdas by turning each lambda into an rx Consumer or Action. Default arguments are
 * shared private stub lambdas, and the conversion helpers compare them by identity. The next and
 * complete stubs become the library's no-op handlers, and the error stub becomes a consumer that
 * logs through Log.warn. Maybe and Flowable build their callback observer directly and return it
 * as the Disposable. The remaining helpers delegate to these, and optionalSubscribeBy first maps
 * the Optional through require.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.rxjava.Completable
import fi.selbenix.rxjava.Flowable
import fi.selbenix.rxjava.Maybe
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.functions.Action
import fi.selbenix.rxjava.functions.Consumer
import fi.selbenix.rxjava.internal.functions.Functions
import fi.selbenix.rxjava.internal.functions.ObjectHelper
import fi.selbenix.rxjava.internal.observers.CallbackCompletableObserver
import fi.selbenix.rxjava.internal.observers.EmptyCompletableObserver
import fi.selbenix.rxjava.internal.operators.flowable.FlowableInternalHelper
import fi.selbenix.rxjava.internal.operators.maybe.MaybeCallbackObserver
import fi.selbenix.rxjava.internal.operators.single.SingleMap
import fi.selbenix.rxjava.internal.subscribers.LambdaSubscriber

/**
 * Passes the converted handlers to the library's three-argument subscribe, so an Observable
 * subscribed without onError logs its errors instead of dropping them.
 */
fun <T : Any> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onNext: (T) -> Unit = onNextStub,
): Disposable = subscribe(
    onNext.asConsumer(),
    onError.asOnErrorConsumer(),
    onComplete.asOnCompleteAction()
)

/**
 * Subscribes to this single with [onError] and [onSuccess] actions.
 */
fun <T : Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onSuccess: (T) -> Unit = onNextStub,
): Disposable = subscribe(onSuccess.asConsumer(), onError.asOnErrorConsumer())

/**
 * The returned Disposable is the MaybeCallbackObserver itself, so disposing it cancels this
 * subscription; a Maybe that completes without a value calls onComplete, not onSuccess.
 */
fun <T : Any> Maybe<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onSuccess: (T) -> Unit = onNextStub,
): Disposable {
    val onSuccessConsumer = onSuccess.asConsumer()
    val onErrorConsumer = onError.asOnErrorConsumer()
    val onCompleteAction = onComplete.asOnCompleteAction()
    // These checks run before subscribe is called, so a failed check throws before any
    // subscription exists.
    ObjectHelper.requireNonNull(onSuccessConsumer, "onSuccess is null")
    ObjectHelper.requireNonNull(onErrorConsumer, "onError is null")
    ObjectHelper.requireNonNull(onCompleteAction, "onComplete is null")
    val observer = MaybeCallbackObserver(onSuccessConsumer, onErrorConsumer, onCompleteAction)
    subscribe(observer)
    return observer
}

/**
 * Subscribes to this flowable with [onError], [onComplete] and [onNext] actions.
 **/
public fun <T : Any> Flowable<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onNext: (T) -> Unit = onNextStub,
): Disposable {
    val onNextConsumer = onNext.asConsumer()
    val onErrorConsumer = onError.asOnErrorConsumer()
    val onCompleteAction = onComplete.asOnCompleteAction()
    ObjectHelper.requireNonNull(onNextConsumer, "onNext is null")
    ObjectHelper.requireNonNull(onErrorConsumer, "onError is null")
    ObjectHelper.requireNonNull(onCompleteAction, "onComplete is null")
    // RequestMax requests Long.MAX_VALUE on subscribe, so onNext is offered every item with no
    // backpressure limit from this subscriber.
    val subscriber = LambdaSubscriber(onNextConsumer, onErrorConsumer, onCompleteAction, FlowableInternalHelper.RequestMax.INSTANCE)
    subscribe(subscriber)
    return subscriber
}

fun Completable.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
): Disposable = when {
    // Identity checks choose the observer: EmptyCompletableObserver when both handlers are defaults, CallbackCompletableObserver with one
    // action when only onComplete is given, and CallbackCompletableObserver with an error consumer otherwise.
    onError === onErrorStub -> when {
        onComplete === onCompleteStub -> EmptyCompletableObserver().also { subscribe(it) }
        else -> CallbackCompletableObserver(Action { onComplete() }).also { subscribe(it) }
    }
    else -> {
        // Only this branch converts onComplete, so a default onComplete here becomes the library's
        // empty action next to the caller's onError.
        val onCompleteAction = onComplete.asOnCompleteAction()
        ObjectHelper.requireNonNull(onCompleteAction, "onComplete is null")
        CallbackCompletableObserver(Consumer<Throwable> { onError(it) }, onCompleteAction).also { subscribe(it) }
    }
}

///////////////////////////
// Util API
///////////////////////////

fun <T : Any> Observable<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribeBy(onNext = onNext)

/**
 * The onError argument is left at its stub, so errors from this Single reach the logging consumer.
 */
fun <T : Any> Single<T>.subscribeSuccess(onSuccess: (T) -> Unit): Disposable = subscribeBy(onSuccess = onSuccess)

/**
 * Unwraps the optional value before passing it to [onSuccess]. Errors are ignored by default.
 **/
public fun <T : Any> Single<Optional<T>>.optionalSubscribeBy(
    onError: (Throwable) -> Unit = {},
    onSuccess: (T) -> Unit = onNextStub,
): Disposable = SingleMap(this) { optional: Optional<T> -> optional.require() }
    .subscribeBy(onSuccess = onSuccess, onError = onError)

///////////////////////////
// Private API
///////////////////////////

private val onNextStub = { _: Any -> }
/**
 * Default for every onError parameter; it is never called itself and only serves as an identity
 * marker for logging.
 */
private val onErrorStub = { _: Throwable -> }
/**
 * Default for onComplete parameters; identity with this value selects the library's EMPTY_ACTION.
 */
private val onCompleteStub = {}

/**
 * One shared instance, handed to each non-Completable subscription whose onError was left at its
 * default.
 */
private val loggingErrorConsumer = Consumer<Throwable> { Log.warn(it) }

// The stubs are recognized by identity: they map to shared no-op handlers, and the error stub to logging.
@Suppress("UNCHECKED_CAST")
private fun <T : Any> ((T) -> Unit).asConsumer(): Consumer<T> = if (this === onNextStub) {
    // The shared empty consumer ignores its argument, so the unchecked cast to Consumer<T> is
    // harmless for any T.
    Functions.emptyConsumer<T>() as Consumer<T>
} else {
    // A caller-supplied lambda is wrapped, so each subscription gets its own new Consumer.
    Consumer { invoke(it) }
}

/**
 * Identity with the stub, not equality, is checked, so a caller's own empty lambda is still
 * wrapped and invoked.
 */
private fun (() -> Unit).asOnCompleteAction(): Action = if (this === onCompleteStub) {
    Functions.EMPTY_ACTION
} else {
    Action { invoke() }
}

/**
 * An explicit handler replaces logging entirely; errors reach only the caller's lambda.
 */
private fun ((Throwable) -> Unit).asOnErrorConsumer(): Consumer<Throwable> = when {
    this === onErrorStub -> loggingErrorConsumer
    else -> Consumer { invoke(it) }
}
