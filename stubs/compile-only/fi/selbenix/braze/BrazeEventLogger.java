/*
 * Compile-only stand-in for the optional Braze module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.braze;

import android.content.Context;
import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import java.util.Map;

public class BrazeEventLogger implements LibraryEventLogger {
    public static final Companion Companion = null;

    public static final class Companion {
        public native BrazeEventLogger create(Context context, HttpAnalyticsConfiguration configuration, PrivacyPolicyConsentInterface privacyPolicyConsent);
    }

    public native void onCreate(Context context);

    public native void startSession();

    public native void resumeSession();

    public native void endSession();

    public native void setSignedIn(boolean isSignedIn);

    public native void addExternalAttributes(Map<String, Object> attributes);

    public native void removeExternalAttribute(String name);

    public native void onEvent(Event event);
}
