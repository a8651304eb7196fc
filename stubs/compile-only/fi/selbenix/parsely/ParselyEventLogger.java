/*
 * Compile-only stand-in for the optional Parse.ly module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.parsely;

import android.content.Context;
import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import java.util.Map;

public class ParselyEventLogger implements LibraryEventLogger {
    public static final Companion Companion = null;

    public static final class Companion {
        public native ParselyEventLogger create(Context context, HttpAnalyticsConfiguration configuration);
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
