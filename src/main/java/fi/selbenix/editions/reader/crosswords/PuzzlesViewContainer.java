package fi.selbenix.editions.reader.crosswords;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

/**
 * ViewGroup that reports layout changes and touch releases through callbacks.
 * Touch events are never consumed.
 */
public final class PuzzlesViewContainer extends ViewGroup {
    /**
     * Called only for layouts where the changed flag is set.
     */
    private final Function0 onLayoutCallback;
    private final Function0 onFocusReceived;

    public PuzzlesViewContainer(Context context, Function0 onLayoutCallback, Function0 onFocusReceived) {
        super(context);
        this.onLayoutCallback = onLayoutCallback;
        this.onFocusReceived = onFocusReceived;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a changed layout triggers the callback
        if (changed) {
            onLayoutCallback.invoke();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release invokes the callback; returning false leaves every event unconsumed for
        // other handlers.
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            onFocusReceived.invoke();
        }
        return false;
    }
}
