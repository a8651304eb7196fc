/*
 * Wraps a replaceable TokenProvider, forwards token requests to it, and posts each delivered token
 * to the UI thread before the caller's callback runs. Both the hasToken check and token requests
 * go to whichever provider is set at call time. Replacing the provider does not move requests
 * already handed to the old one, and their callbacks still pass through the UI thread.
 */
package fi.selbenix.common;

import fi.selbenix.common.shared.TokenProvider;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class UpdatableUiTokenProvider implements TokenProvider {
    private TokenProvider tokenProvider;

    public UpdatableUiTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    // Called with the token delivered by the wrapped provider
    public static Unit deliverOnUiThread(String token, Function1 callback) {
        return postToUiThread(callback, token);
    }

    /**
     * Returns Unit at once; the callback runs whenever UiThreadExecutor runs the posted task.
     */
    private static final Unit postToUiThread(Function1 callback, String token) {
        UiThreadExecutor.INSTANCE.execute(() -> invokeCallback(callback, token));
        return Unit.INSTANCE;
    }

    private static final void invokeCallback(Function1 callback, String token) {
        callback.invoke(token);
    }

    @Override
    public boolean getHasToken() {
        return this.tokenProvider.getHasToken();
    }

    public final TokenProvider getTokenProvider() {
        return this.tokenProvider;
    }

    /**
     * The field is read afresh on each call, so the new provider serves requests from the next
     * call on.
     */
    public final void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public void token(TokenProvider.RequestReason reason, TokenProvider.TokenRequestTrigger trigger, Function1 res) {
        // The delivered value is cast to String, so the wrapped provider must deliver a String or
        // null.
        this.tokenProvider.token(reason, trigger, token -> deliverOnUiThread((String) token, res));
    }
}
