/*
 * Makes a WebView a nested scrolling child by routing its touches through a
 * NestedScrollingChildHelper. During a vertical drag the parent is offered the delta before the
 * page scrolls, and whatever the page did not use is handed back to it. All the
 * NestedScrollingChild methods only forward to the helper; onTouchEvent is where the drag is split
 * between parent and page. The parent may move this view in the window mid-drag, so the events
 * given to WebView are shifted by the accumulated offset to keep the page's coordinates steady.
 */
package fi.selbenix.common.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A web view that takes part in nested scrolling: a vertical drag is offered to the scrolling
 * parent first (e.g. to collapse a toolbar), and what the parent leaves scrolls the page.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    private final NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);
    /**
     * Filled in by the parent in dispatchNestedPreScroll; index 1 is the part of the vertical
     * delta it consumed.
     */
    private final int[] mConsumed = new int[2];
    /**
     * How far the parent moved this view in the window during the last dispatch, index 1 vertical;
     * both dispatch calls reuse it.
     */
    private final int[] mOffset = new int[2];
    /**
     * Y of the previous event, corrected for the view's own movement, so each move's delta counts
     * only the finger's travel.
     */
    private int mLastY;
    /**
     * Total vertical shift of the view since ACTION_DOWN, added to each copied event so WebView
     * sees positions as if the view had stayed put.
     */
    private int mNestedOffsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy is shifted and handed to WebView so the caller's event stays untouched; the copy
        // is recycled before returning.
        MotionEvent offsetEvent = MotionEvent.obtain(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }
        offsetEvent.offsetLocation(0, mNestedOffsetY);
        int y = (int) event.getY();
        boolean handled;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(offsetEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: going from y 300 to y 280 gives 20, a scroll
                // further down the page.
                int deltaY = mLastY - y;
                // The parent takes its share first: if it consumes 12 of 20, then 8 are left for
                // the page.
                if (dispatchNestedPreScroll(0, deltaY, mConsumed, mOffset)) {
                    deltaY -= mConsumed[1];
                    offsetEvent.offsetLocation(0, -mOffset[1]);
                    mNestedOffsetY += mOffset[1];
                }
                // Taking off the parent's shift keeps the next delta measured against where the
                // finger is on the moved view.
                mLastY = y - mOffset[1];
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(offsetEvent);
                // What the page really scrolled; the rest of deltaY goes to the parent as
                // unconsumed, so a page already at its bottom that scrolls 0 passes all 8 on.
                int scrolledY = getScrollY() - oldScrollY;
                if (dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, mOffset)) {
                    mLastY -= mOffset[1];
                    mNestedOffsetY += mOffset[1];
                }
                break;
            // Every other action, such as up or cancel, ends the nested scroll after WebView has
            // handled the event.
            default:
                handled = super.onTouchEvent(offsetEvent);
                stopNestedScroll();
                break;
        }
        offsetEvent.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
