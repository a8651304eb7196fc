/*
 * Sends OAuth2 login analytics events to an injected writer, either at once or deferred. When
 * waitsForEntitlements is set, report keeps only the latest event, overwriting any earlier one.
 * entitlementsDidUpdate then writes it if the user is signed in at that moment. A pending event
 * found while signed out is dropped, not retried.
 */
package fi.selbenix.maggio.library.login.oauth2;

import fi.selbenix.common.analytics.Event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function0;

public final class OAuth2LoginAnalyticsReporter {
    public static final int $stable = 8;

    private final Function0<Boolean> isSignedIn;

    private OAuth2LoginAnalyticsEvent pendingEvent;
    private final Function1<? super Event, Unit> writeEvent;
    private final boolean waitsForEntitlements;

    public OAuth2LoginAnalyticsReporter(boolean waitsForEntitlements, Function0<Boolean> isSignedIn, Function1<? super Event, Unit> writeEvent) {
        this.waitsForEntitlements = waitsForEntitlements;
        this.isSignedIn = isSignedIn;
        this.writeEvent = writeEvent;
    }

    private final void write(OAuth2LoginAnalyticsEvent event) {
        // Wraps the event in one fixed-name Event that carries its name and parameters as
        // attributes.
        this.writeEvent.invoke(Event.Companion.create("OAuth2: login analytics event").withAttribute("OAuth2LoginAnalyticsEventName", event.getName()).withAttribute("OAuth2LoginAnalyticsEventParameters", event.getParameters()));
    }

    public final void report(OAuth2LoginAnalyticsEvent event) {
        if (!this.waitsForEntitlements) {
            write(event);
        } else {
            // Held back until the entitlements have been updated
            this.pendingEvent = event;
        }
    }

    public final void entitlementsDidUpdate() {
        OAuth2LoginAnalyticsEvent event = this.pendingEvent;
        if (event != null) {
            // Cleared before the sign-in check, so a later update never writes the same event
            // again.
            this.pendingEvent = null;
            if (this.isSignedIn.invoke()) {
                write(event);
            }
        }
    }
}
