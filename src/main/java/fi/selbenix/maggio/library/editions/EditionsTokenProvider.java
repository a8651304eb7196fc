/*
 * Exposes the JWT held by an EntitlementsProvider through the TokenProvider interface. getHasToken
 * reports whether a JWT is present right now, and token hands the current JWT straight to the
 * completion. A missing provider and a missing JWT are treated alike, as no token.
 */
package fi.selbenix.maggio.library.editions;

import fi.selbenix.common.shared.TokenProvider;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EditionsTokenProvider implements TokenProvider {
    public static final int $stable = EntitlementsProvider.$stable;
    /**
     * May be null, as the constructor does not check it; both methods then act as if there were no
     * JWT.
     */
    private final EntitlementsProvider entitlementsProvider;

    public EditionsTokenProvider(EntitlementsProvider entitlementsProvider) {
        this.entitlementsProvider = entitlementsProvider;
    }

    @Override
    public boolean getHasToken() {
        EntitlementsProvider entitlementsProvider = this.entitlementsProvider;
        return (entitlementsProvider != null ? entitlementsProvider.getJwt() : null) != null;
    }

    @Override
    public void token(TokenProvider.RequestReason reason, TokenProvider.TokenRequestTrigger trigger, Function1<? super String, Unit> completion) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        Intrinsics.checkNotNullParameter(completion, "completion");
        EntitlementsProvider entitlementsProvider = this.entitlementsProvider;
        // The completion runs synchronously on the calling thread, with null when no JWT is
        // available; reason and trigger do not affect the result.
        completion.invoke(entitlementsProvider != null ? entitlementsProvider.getJwt() : null);
    }
}
