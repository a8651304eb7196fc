package fi.selbenix.common.extensions;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Optional;
import fi.selbenix.common.shared.TokenProvider;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;
import fi.selbenix.rxjava.schedulers.Schedulers;

import kotlin.Unit;

public final class TokenProviderKt {
    public static final Single<Optional<String>> token(final TokenProvider tokenProvider, final TokenProvider.RequestReason requestReason, final TokenProvider.TokenRequestTrigger tokenRequestTrigger) {

        // Each subscription calls the provider once, on the UI executor. The Single succeeds only
        // when the provider invokes the callback with a token.
        return Single.<Optional<String>>create(singleEmitter ->
                tokenProvider.token(requestReason, tokenRequestTrigger, new TokenProviderCallback(singleEmitter))
        ).subscribeOn(Schedulers.from(ExecutorPool.INSTANCE.getUiExecutor()));
    }

    /**
     * The token is wrapped in Optional before it is emitted, so subscribers always receive an
     * Optional rather than a bare String.
     */
    static final Unit token$emitSuccess(SingleEmitter singleEmitter, String str) {
        singleEmitter.onSuccess(new Optional(str));
        return Unit.INSTANCE;
    }
}
