package fi.selbenix.common.analytics;

import android.content.Context;

import java.util.Map;

/**
 * An analytics destination: it hears the app's events, its sessions and the attributes that go with
 * every event.
 */
public interface LibraryEventLogger {
    void onCreate(Context context);

    void startSession();

    void resumeSession();

    void endSession();

    void setSignedIn(boolean isSignedIn);

    void addExternalAttributes(Map<String, Object> attributes);

    void removeExternalAttribute(String name);

    void onEvent(Event event);
}
