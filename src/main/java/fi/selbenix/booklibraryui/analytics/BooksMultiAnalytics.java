/*
 * Fans out each LibraryEventLogger call to every logger in a collection, so several analytics
 * loggers can be driven through one object. Each method walks the collection in its iteration
 * order and calls the same method with the same argument. An empty collection makes every call do
 * nothing.
 */
package fi.selbenix.booklibraryui.analytics;

import android.content.Context;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;

import java.util.Collection;
import java.util.Map;

public final class BooksMultiAnalytics implements LibraryEventLogger {
    private final Collection<LibraryEventLogger> loggers;

    @SuppressWarnings("unchecked")
    public BooksMultiAnalytics(Collection<? extends LibraryEventLogger> loggers) {
        // Keeps the given collection itself rather than a copy, so later changes to it affect
        // which loggers are called; the unchecked cast is used only to read elements.
        this.loggers = (Collection<LibraryEventLogger>) loggers;
    }

    @Override
    public void onCreate(Context context) {
        for (LibraryEventLogger it : this.loggers) {
            it.onCreate(context);
        }
    }

    @Override
    public void startSession() {
        for (LibraryEventLogger it : this.loggers) {
            it.startSession();
        }
    }

    @Override
    public void resumeSession() {
        for (LibraryEventLogger it : this.loggers) {
            it.resumeSession();
        }
    }

    @Override
    public void endSession() {
        for (LibraryEventLogger it : this.loggers) {
            it.endSession();
        }
    }

    @Override
    public void setSignedIn(boolean isSignedIn) {
        for (LibraryEventLogger it : this.loggers) {
            it.setSignedIn(isSignedIn);
        }
    }

    @Override
    public void addExternalAttributes(Map<String, Object> attributes) {
        for (LibraryEventLogger it : this.loggers) {
            it.addExternalAttributes(attributes);
        }
    }

    @Override
    public void removeExternalAttribute(String name) {
        for (LibraryEventLogger it : this.loggers) {
            it.removeExternalAttribute(name);
        }
    }

    @Override
    public void onEvent(Event event) {
        // Loggers are called one after another, so an exception from one stops the loop, and the
        // loggers after it miss that event.
        for (LibraryEventLogger it : this.loggers) {
            it.onEvent(event);
        }
    }
}
