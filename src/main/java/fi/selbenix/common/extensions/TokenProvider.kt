/*
 * Turns a token provider's callback request into a Single that succeeds with the token, wrapped in
 * Optional even when it is null.
 */
package fi.selbenix.common.extensions

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.schedulers.Schedulers

fun TokenProvider.token(requestReason: TokenProvider.RequestReason, tokenRequestTrigger: TokenProvider.TokenRequestTrigger): Single<Optional<String>> {
    // The request is made on the UI executor when the Single is subscribed to, and again on each
    // later subscription.
    return Single.create<Optional<String>> { singleEmitter ->
        @Suppress("UNCHECKED_CAST")
        token(requestReason, tokenRequestTrigger, TokenProviderCallback(singleEmitter) as (String?) -> Unit)
    }.subscribeOn(Schedulers.from(ExecutorPool.uiExecutor))
}

@JvmName("token\$emitSuccess")
internal fun tokenEmitSuccess(singleEmitter: SingleEmitter<Optional<String>>, str: String?): Any {
    singleEmitter.onSuccess(Optional(str))
    return Unit
}
