/*
 * Token provider that always reports having a token and hands back the one string it was built
 * with.
 */
package fi.selbenix.editions.internal.entitlements;

import fi.selbenix.common.shared.TokenProvider;

import kotlin.jvm.functions.Function1;

public final class FixedTokenProvider implements TokenProvider {
    public static final int $stable = 0;

    private final String token;

    public FixedTokenProvider(String token) {
        this.token = token;
    }

    @Override // fi.selbenix.common.shared.TokenProvider
    public boolean getHasToken() {
        return true;
    }

    @Override // fi.selbenix.common.shared.TokenProvider
    public void token(TokenProvider.RequestReason reason, TokenProvider.TokenRequestTrigger trigger, Function1 callback) {
        // The callback runs at once on the caller's thread, and the reason and trigger are
        // ignored.
        callback.invoke(this.token);
    }
}
