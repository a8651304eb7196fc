package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import unnamed.a7
import unnamed.el1
import unnamed.fy7
import unnamed.g0a
import unnamed.hx3
import unnamed.i22
import unnamed.jr6
import unnamed.jv5
import unnamed.khb
import unnamed.kr6
import unnamed.oo0
import unnamed.pc3
import unnamed.pib
import unnamed.wg2
import unnamed.xi4

/**
 * Subscribes to this observable; omitted handlers become shared no-ops, and an omitted onError
 * logs a warning.
 */
fun <T : Any> fy7<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onNext: (T) -> Unit = onNextStub,
): pc3 = subscribe(
    onNext.asConsumer(),
    onError.asOnErrorConsumer(),
    onComplete.asOnCompleteAction()
)

/**
 * Subscribes to this single with [onError] and [onSuccess] actions.
 */
fun <T : Any> khb<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onSuccess: (T) -> Unit = onNextStub,
): pc3 = g(onSuccess.asConsumer(), onError.asOnErrorConsumer())

fun <T : Any> jr6<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onSuccess: (T) -> Unit = onNextStub,
): pc3 {
    val onSuccessConsumer = onSuccess.asConsumer()
    val onErrorConsumer = onError.asOnErrorConsumer()
    val onCompleteAction = onComplete.asOnCompleteAction()
    g0a.c(onSuccessConsumer, "onSuccess is null")
    g0a.c(onErrorConsumer, "onError is null")
    g0a.c(onCompleteAction, "onComplete is null")
    val observer = kr6(onSuccessConsumer, onErrorConsumer, onCompleteAction)
    // The observer itself is returned as the subscription handle.
    a(observer)
    return observer
}

/**
 * Subscribes to this flowable with [onError], [onComplete] and [onNext] actions.
 **/
public fun <T : Any> xi4<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onNext: (T) -> Unit = onNextStub,
): pc3 {
    val onNextConsumer = onNext.asConsumer()
    val onErrorConsumer = onError.asOnErrorConsumer()
    val onCompleteAction = onComplete.asOnCompleteAction()
    g0a.c(onNextConsumer, "onNext is null")
    g0a.c(onErrorConsumer, "onError is null")
    g0a.c(onCompleteAction, "onComplete is null")
    val subscriber = jv5(onNextConsumer, onErrorConsumer, onCompleteAction)
    a(subscriber)
    return subscriber
}

fun i22.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
): pc3 = when {
    // Identity checks choose the observer: hx3 when both handlers are defaults, el1 with one
    // action when only onComplete is given, and el1 with an error consumer otherwise.
    onError === onErrorStub -> when {
        onComplete === onCompleteStub -> hx3().also { a(it) }
        else -> el1(a7 { onComplete() }).also { a(it) }
    }
    else -> {
        val onCompleteAction = onComplete.asOnCompleteAction()
        g0a.c(onCompleteAction, "onComplete is null")
        el1(wg2<Throwable> { onError(it) }, onCompleteAction).also { a(it) }
    }
}

///////////////////////////
// Util API
///////////////////////////

fun <T : Any> fy7<T>.subscribeNext(onNext: (T) -> Unit): pc3 = subscribeBy(onNext = onNext)

fun <T : Any> khb<T>.subscribeSuccess(onSuccess: (T) -> Unit): pc3 = subscribeBy(onSuccess = onSuccess)

/**
 * Unwraps the optional value before passing it to [onSuccess]. Errors are ignored by default.
 **/
public fun <T : Any> khb<Optional<T>>.optionalSubscribeBy(
    onError: (Throwable) -> Unit = {},
    onSuccess: (T) -> Unit = onNextStub,
): pc3 = pib(this) { optional: Optional<T> -> optional.require() }
    .subscribeBy(onSuccess = onSuccess, onError = onError)

///////////////////////////
// Private API
///////////////////////////

private val onNextStub = { _: Any -> }
/**
 * Defaults are recognized by identity, so only these exact instances count as omitted; an
 * equivalent lambda passed by a caller is treated as a real handler.
 */
private val onErrorStub = { _: Throwable -> }
private val onCompleteStub = {}

/**
 * Errors with no handler are logged as warnings.
 */
private val loggingErrorConsumer = wg2<Throwable> { Log.warn(it) }

// The stubs are recognized by identity: they map to shared no-op handlers, and the error stub to logging.
@Suppress("UNCHECKED_CAST")
private fun <T : Any> ((T) -> Unit).asConsumer(): wg2<T> = if (this === onNextStub) {
    // The cast changes only the static type, so one shared instance serves every T.
    oo0.d as wg2<T>
} else {
    wg2 { invoke(it) }
}

private fun (() -> Unit).asOnCompleteAction(): a7 = if (this === onCompleteStub) {
    oo0.c
} else {
    a7 { invoke() }
}

private fun ((Throwable) -> Unit).asOnErrorConsumer(): wg2<Throwable> = when {
    this === onErrorStub -> loggingErrorConsumer
    else -> wg2 { invoke(it) }
}
