/*
 * Runs one delayed action on a Handler and, while that action is pending, calls a listener at once
 * and then every 500 ms, for example so a caller can show getTimeRemaining. runAfter cancels any
 * earlier timer first, so only one action and one listener are active at a time. cancel, whether
 * called directly or after the action has run, clears the end time and gives the listener one last
 * call before dropping it.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.os.Handler;

import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.common.utils.HandlerExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Cancelable timer. */
public final class TimerHandler {
    private Long endTime;
    /**
     * Two separate handlers, because removeCallbacksAndMessages(null) on one leaves the other's
     * posted callbacks in place.
     */
    private final Handler mainHandler = AndroidVersionUtils.currentLooperHandler();
    private final Handler updateHandler = AndroidVersionUtils.currentLooperHandler();
    private Function0 listener;

    private final void updateListener(final boolean recurring) {
        Function0 listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }

        // The listener is read again after the call: if it called cancel, the field is now null
        // and the repeating posts stop.
        Function0 listenerAfterCall = this.listener;
        if (listenerAfterCall != null && recurring) {
            this.updateHandler.removeCallbacksAndMessages(null);
            HandlerExtensionsKt.postDelayed(this.updateHandler, 500L, () -> {
                TimerHandler.this.updateListener(recurring);
                return Unit.INSTANCE;
            });
        }

    }

    
    /**
     * Returns null when no timer is pending. Example: runAfter(3000) at time 1000 sets the end to
     * 4000, so a call at 2500 returns 1500.
     */
    public final Long getTimeRemaining() {
        Long endTime = this.endTime;
        if (endTime != null) {
            return endTime - System.currentTimeMillis();
        }

        return null;
    }


    
    public final void runAfter(long millis, final Function0 action, final Function0 listener) {
        this.cancel();
        this.endTime = System.currentTimeMillis() + millis;
        this.listener = listener;
        HandlerExtensionsKt.postDelayed(this.mainHandler, millis, () -> {
            action.invoke();
            TimerHandler.this.cancel();
            return Unit.INSTANCE;
        });
        this.updateListener(true);
    }

    public final void cancel() {
        this.mainHandler.removeCallbacksAndMessages(null);
        this.endTime = null;
        this.updateListener(false);
        this.listener = null;
    }
}
