/*
 * Makes a view follow a vertical finger drag and, on release, animates it either off the bottom,
 * finishing the activity, or back to where it started. A touch listener sends each event to a
 * gesture detector whose listener records the view height on touch down, notes flings and moves
 * the view by the drag distance, while the touch listener also tracks velocity. On a
 * single-pointer release it dismisses if the view is past half its height or a fling beat the
 * minimum velocity; a cancel always springs back. Touches are ignored while an end animation runs.
 */
package fi.selbenix.booklibraryui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

// Lets the user drag the view down to dismiss the activity.

public final class ActivityDragDismissHandler {

    private final Activity activity;
    private final View view;
    private final DragListener dragListener;
    private final GestureDetector gestureDetector;
    private final int minimumFlingVelocity;
    /**
     * Set just before an end animation starts and cleared when it ends or is cancelled; while set,
     * the touch listener passes nothing on, so a new drag cannot fight the animation.
     */
    private boolean isAnimating;

    public ActivityDragDismissHandler(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.dragListener = new DragListener();
        this.gestureDetector = new GestureDetector(activity, this.dragListener);
        this.minimumFlingVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
        this.view.setOnTouchListener(new OnTouchListener());
        // Long press is disabled so that a finger held still before dragging still produces scroll
        // events.
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    private void animateEndDragging(boolean finishActivity) {
        // Dismissal moves the top edge down by the view's own height, e.g. a 1200 px view ends at
        // y 1200; otherwise the view returns to y 0.
        float newY = finishActivity ? this.view.getHeight() : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "y", this.view.getY(), newY);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (finishActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        this.isAnimating = true;
        animator.start();
    }

    public final class DragListener extends GestureDetector.SimpleOnGestureListener {
        private int viewHeight;
        private boolean didFling;

        public final int getViewHeight() {
            return viewHeight;
        }

        public final boolean getDidFling() {
            return didFling;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Captured on every touch down and later halved by the release check.
            viewHeight = view.getHeight();
            didFling = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            didFling = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // Without a start event there is no drag distance to apply, so the view is left where
            // it is.
            if (event1 == null) return false;

            // Uses the total raw distance since touch down, not the step distance, so a finger 300
            // px below its start puts the view 300 px down; moving above the start is clamped back
            // to 0.
            view.setTranslationY(event2.getRawY() - event1.getRawY());
            if (view.getY() <= 0) {
                view.setTranslationY(0);
            }
            return true;
        }
    }

    public final class OnTouchListener implements View.OnTouchListener {
        /**
         * One tracker serves the listener's whole life and is cleared after every release or
         * cancel.
         */
        private final VelocityTracker tracker = VelocityTracker.obtain();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isAnimating) return false;

            // Track velocity in raw screen coordinates, since the view itself moves
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setLocation(event.getRawX(), event.getRawY());
            tracker.addMovement(cancel);
            cancel.recycle();
            if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
                // Checked before the up event reaches the detector; with a 1000 px height the view
                // must be below y 500.
                boolean wasMoreThanHalfWay = view.getY() > dragListener.getViewHeight() / 2;
                boolean handled = gestureDetector.onTouchEvent(event);
                // Units of 1000 give pixels per second, matching the minimum fling velocity; only
                // a positive, downward speed can count as a fling.
                tracker.computeCurrentVelocity(1000);
                float velocity = tracker.getYVelocity();
                tracker.clear();
                boolean wasFlungEnough = dragListener.getDidFling() && velocity > minimumFlingVelocity;
                animateEndDragging(wasMoreThanHalfWay || wasFlungEnough);
                return handled;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                boolean handled = gestureDetector.onTouchEvent(event);
                tracker.clear();
                animateEndDragging(false);
                return handled;
            } else {
                return gestureDetector.onTouchEvent(event);
            }
        }
    }

}
