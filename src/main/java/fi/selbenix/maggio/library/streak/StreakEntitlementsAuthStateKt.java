package fi.selbenix.maggio.library.streak;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.entitlements.Jwt;

/**
 * Derives the streak user id from the entitlements {@link Jwt}'s {@code sub} claim. A token
 * without a usable {@code sub} yields null.
 */
public final class StreakEntitlementsAuthStateKt {
    public static final String streakUserId(String entitlementsJwt) {
        if (entitlementsJwt == null) {
            return null;
        } else {
            String userId;
            try {
                // Any Throwable from parsing is logged and treated as no user instead of
                // propagating.
                userId = (new Jwt(entitlementsJwt)).getSub();
            } catch (Throwable e) {
                Log.warn(e);
                userId = null;
            }

            // An empty sub is treated the same as a missing one.
            return userId != null && userId.length() > 0 ? userId : null;
        }
    }
}
