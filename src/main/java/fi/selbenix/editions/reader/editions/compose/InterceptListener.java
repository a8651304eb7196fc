/*
 * Decides for each MotionEvent whether a child view should ask its parent not to intercept the
 * touch, and reports the gesture's classification through an optional TouchConnection. A down
 * event records the start point. Vertical movement beyond the touch slop marks the gesture as
 * vertical. Horizontal movement beyond half the slop, before any vertical movement, releases the
 * gesture to the parent. Up or cancel resets the state. The state carries across the events of one
 * gesture, so events must be passed in order.
 */
package fi.selbenix.editions.reader.editions.compose;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.jetbrains.annotations.NotNull;

public final class InterceptListener {
    public static final int $stable = 8;
    /**
     * Null means no gesture is being tracked, so a move event then returns false.
     */
    private Point initialTouch;
    private boolean isDraggingVertically;
    private final TouchConnection touchConnection;
    private final int touchSlop;

    public InterceptListener(@NotNull Context context, TouchConnection touchConnection) {
        this.touchConnection = touchConnection;
        // The paging touch slop is in pixels, scaled for the device.
        this.touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public final boolean shouldDisallowTouchIntercept(@NotNull MotionEvent ev) {
        // Any multi-pointer event keeps the touch without changing the tracked state.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.initialTouch = new Point((int) ev.getX(), (int) ev.getY());
            TouchConnection touchConnection = this.touchConnection;
            if (touchConnection != null) {
                touchConnection.setType(TouchConnection.Type.PENDING);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.initialTouch = null;
            this.isDraggingVertically = false;
            TouchConnection touchConnection = this.touchConnection;
            if (touchConnection != null) {
                touchConnection.setType(TouchConnection.Type.NONE);
            }
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            Point initialTouch = this.initialTouch;
            if (initialTouch == null) {
                return false;
            }
            // With a slop of 16 the horizontal threshold is 8. A 10 px sideways move with 5 px of
            // vertical travel releases the touch, but once 20 px of vertical travel has marked the
            // drag vertical, sideways moves are kept.
            int horizontalDistance = Math.abs(((int) ev.getX()) - initialTouch.x);
            if (Math.abs(((int) ev.getY()) - initialTouch.y) > this.touchSlop) {
                this.isDraggingVertically = true;
                TouchConnection touchConnection = this.touchConnection;
                if (touchConnection != null) {
                    touchConnection.setType(TouchConnection.Type.VERTICAL_HANDLED);
                }
            }
            // A horizontal drag before any vertical one is left to the parent.
            if (horizontalDistance > this.touchSlop / 2 && !this.isDraggingVertically) {
                this.initialTouch = null;
                this.isDraggingVertically = false;
                TouchConnection touchConnection = this.touchConnection;
                if (touchConnection != null) {
                    touchConnection.setType(TouchConnection.Type.UNHANDLED);
                }
                return false;
            }
            return true;
        }
        // Any other action resets the connection to NONE but still keeps the touch.
        TouchConnection touchConnection = this.touchConnection;
        if (touchConnection != null) {
            touchConnection.setType(TouchConnection.Type.NONE);
        }
        return true;
    }
}
