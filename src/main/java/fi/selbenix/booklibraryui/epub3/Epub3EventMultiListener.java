/*
 * Fans out each Epub3EventListener callback to every registered listener, so one object can stand
 * in where a single listener is taken. Listeners sit in an insertion-ordered set, so each is
 * called once per event in the order it was added, and adding one twice changes nothing. Every
 * callback wraps its call in a Function1 for postEvent.
 */
package fi.selbenix.booklibraryui.epub3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Guid;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class Epub3EventMultiListener implements Epub3EventListener {
    private final Set<Epub3EventListener> eventListeners = new LinkedHashSet<>();

    /**
     * Static entry point that Epub3EventMultiListener$$ExternalSyntheticLambda3 uses to send
     * onDidComplete to one listener. It returns Unit so it fits a Function1.
     */
    public static Unit forwardDidComplete(Guid book, Epub3EventListener listener) {
        listener.onDidComplete(book);
        return Unit.INSTANCE;
    }

    private void postEvent(Function1<? super Epub3EventListener, Unit> body) {
        // Iterating a snapshot lets a listener add or remove listeners during an event without
        // disturbing this loop, and such changes apply from the next event.
        for(Epub3EventListener listener : CollectionsKt.toSet(eventListeners)) {
            body.invoke(listener);
        }
    }

    @Override
    public void onPresented(@NonNull Guid book) {
        postEvent(listener -> {
            listener.onPresented(book);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDidComplete(@NonNull Guid book) {
        postEvent(listener -> {
            listener.onDidComplete(book);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDismissed(@NonNull Guid book) {
        postEvent(listener -> {
            listener.onDismissed(book);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDidProgress(@NonNull Guid book, double percentComplete, boolean visible) {
        postEvent(listener -> {
            listener.onDidProgress(book, percentComplete, visible);
            return Unit.INSTANCE;
        });
    }

    public final void addListener(@NonNull Epub3EventListener eventListener) {
        this.eventListeners.add(eventListener);
    }

    public final void removeListener(@NonNull Epub3EventListener eventListener) {
        this.eventListeners.remove(eventListener);
    }

    public final void setAnalyticsExtraAttributes(@Nullable Map<String, ?> attributes) {
        // Only listeners that are BillingAnalyticsLogger instances receive the attributes. Others
        // are skipped, and a null map is passed on as it is.
        for(Epub3EventListener listener : CollectionsKt.toSet(eventListeners)) {
            if(listener instanceof BillingAnalyticsLogger) {
                ((BillingAnalyticsLogger)listener).setExtraAttributes(attributes);
            }
        }
    }
}
