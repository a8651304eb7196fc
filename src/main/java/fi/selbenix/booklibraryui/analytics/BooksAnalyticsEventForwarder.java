/*
 * Adapts LibraryEventLogger to a BooksAnalyticsEventListener by passing each event straight on,
 * while ignoring every lifecycle, session, sign-in and attribute call.
 */
package fi.selbenix.booklibraryui.analytics;

import android.content.Context;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;

import java.util.Map;

public final class BooksAnalyticsEventForwarder implements LibraryEventLogger {
    private final BooksAnalyticsEventListener listener;

    public BooksAnalyticsEventForwarder(BooksAnalyticsEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void startSession() {
    }

    @Override
    public void resumeSession() {
    }

    @Override
    public void endSession() {
    }

    @Override
    public void setSignedIn(boolean isSignedIn) {
    }

    @Override
    public void addExternalAttributes(Map<String, Object> attributes) {
    }

    @Override
    public void removeExternalAttribute(String name) {
    }

    @Override
    public void onEvent(Event event) {
        // The event is passed on unchanged, with no filtering and no added attributes; the
        // listener is called directly, so it must not be null.
        this.listener.onAnalyticsEvent(event);
    }
}
