/*
 * Lets a book open while offline for a limited time when a network error would otherwise deny it.
 * onWillOpenBook passes every policy through unchanged except a denial caused by a network error.
 * For that case it reads an end date from the ogp claim of the entitlements JWT and, if the
 * current time is before that date, replaces the denial with ALLOW. A missing provider, token,
 * payload or claim leaves the denial in place.
 */
package fi.selbenix.maggio.library.books;

import fi.selbenix.booklibraryui.BookOpening;
import fi.selbenix.booklibraryui.BookOpeningPolicy;
import fi.selbenix.booklibraryui.BookType;
import fi.selbenix.booklibraryui.library.Book;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.entitlements.Jwt;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class StandaloneBookOpening implements BookOpening {
    public static final int $stable = EntitlementsProvider.$stable;
    private final EntitlementsProvider entitlementsProvider;

    public StandaloneBookOpening(EntitlementsProvider entitlementsProvider) {
        this.entitlementsProvider = entitlementsProvider;
    }

    /**
     * Returns null when there is no provider, no token, no decodable payload, or an ogp claim that
     * optLong reads as zero or less. The claim is in seconds since the epoch, so ogp 1700000000
     * becomes a Date of 1700000000000 milliseconds.
     */
    private final Date offlineGracePeriodEndDate() {
        String jwt;
        EntitlementsProvider entitlementsProvider = this.entitlementsProvider;
        if (entitlementsProvider == null || (jwt = entitlementsProvider.getJwt()) == null) {
            return null;
        }
        JSONObject payload = Jwt.Companion.payload(jwt);
        long optLong = payload != null ? payload.optLong("ogp", 0L): 0L;
        if (optLong <= 0) {
            return null;
        }
        return new Date(TimeUnit.SECONDS.toMillis(optLong));
    }

    /**
     * Compares the current time with end: strictly before end returns ALLOW, and at or after end
     * returns the given policy unchanged. Both branches log the current time and the end date.
     */
    private final BookOpeningPolicy verifyOfflineGracePeriod(final Date end, BookOpeningPolicy policy) {
        final java.util.Date date = new java.util.Date();
        if (date.before(end)) {
            Log.debug(new Log.LogMessage() {
                public final String message() {
                    StringBuilder stringBuilder = new StringBuilder("Within offline grace period, allowing open. (current: ");
                    stringBuilder.append(date);
                    stringBuilder.append(", offline grace period end date: ");
                    stringBuilder.append(end);
                    stringBuilder.append(")");
                    return stringBuilder.toString();
                }
            });
            return BookOpeningPolicy.ALLOW;
        }
        Log.debug(new Log.LogMessage() {
            public final String message() {
                StringBuilder stringBuilder = new StringBuilder("Not within offline grace period, denying open. (current: ");
                stringBuilder.append(date);
                stringBuilder.append(", offline grace period end date: ");
                stringBuilder.append(end);
                stringBuilder.append(")");
                return stringBuilder.toString();
            }
        });
        return policy;
    }

    @Override
    public void onDidOpenBook(Book book, BookType bookType) {
    }

    @Override
    public void onWillOpenBook(Book book, BookOpeningPolicy policy, Function1 completion) {
        // A network denial may still be overridden while the offline grace period lasts.
        if (policy == BookOpeningPolicy.DENY && policy.getDenialReason() == BookOpeningPolicy.DenialReason.NETWORK_ERROR) {
            Date date = offlineGracePeriodEndDate();
            BookOpeningPolicy resolvedPolicy;
            if (date == null) {
                resolvedPolicy = policy;
            } else {
                resolvedPolicy = verifyOfflineGracePeriod(date, policy);
            }
            // Each path invokes completion exactly once, synchronously within this call.
            completion.invoke(resolvedPolicy);
        } else {
            completion.invoke(policy);
        }
    }
}
