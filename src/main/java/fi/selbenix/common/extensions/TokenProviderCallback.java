/*
 * Adapts the captured SingleEmitter to a Kotlin one-argument function: each call hands its String
 * argument and the emitter to TokenProviderKt.token$emitSuccess.
 */
package fi.selbenix.common.extensions;

import fi.selbenix.rxjava.SingleEmitter;

import kotlin.jvm.functions.Function1;

public final class TokenProviderCallback implements Function1 {
    private final SingleEmitter captured;

    public TokenProviderCallback(SingleEmitter captured) {
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object o) {
        // A non-String argument fails here with a ClassCastException.
        return TokenProviderKt.token$emitSuccess(this.captured, (String) o);
    }
}
