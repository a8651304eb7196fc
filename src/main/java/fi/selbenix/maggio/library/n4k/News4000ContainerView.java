/*
 * A ViewGroup that places children at absolute positions. onMeasure sizes the container from its
 * spec and layout size, then measures each child with News4000LayoutParams at exactly its width
 * and height, and onLayout puts it at its stored left and top. Children with any other layout
 * params are neither measured nor laid out. Tap handling is opt-in: setting a handler creates a
 * gesture detector that sees every event before normal dispatch. prepareForReuse resets the style,
 * the targets and the handler.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;

/**
 * A container that lays out its [News4000LayoutParams] children at their absolute positions and sizes.
 *
 * When [getItemTapHandler] is set, a single tap passes the tap targets under it to the handler, unless a video handles
 * the touch.
 */
public class News4000ContainerView extends ViewGroup implements News4000TapTargetCarrying {

    private List<? extends News4000TapTarget> tapTargets;
    /**
     * Receives the list of tap targets under a single tap.
     */
    private Function1 itemTapHandler;
    /**
     * Present only while a handler is set.
     */
    private GestureDetector tapDetector;

    public News4000ContainerView(Context context) {
        super(context);
        context.getClass();
        this.tapTargets = CollectionsKt.emptyList();
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    public final Function1 getItemTapHandler() {
        return this.itemTapHandler;
    }

    @Override
    public List<News4000TapTarget> getTapTargets() {
        return (List<News4000TapTarget>) this.tapTargets;
    }

    public final void setItemTapHandler(Function1 handler) {
        this.itemTapHandler = handler;
        // A null handler also drops the detector, so dispatchTouchEvent stops detecting taps.
        this.tapDetector = handler != null ? new GestureDetector(this.getContext(), new TapListener()) : null;
    }

    @Override
    public void setTapTargets(List<? extends News4000TapTarget> list) {
        list.getClass();
        this.tapTargets = list;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0, childCount = this.getChildCount(); index < childCount; ++index) {
            View child = this.getChildAt(index);
            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
            News4000LayoutParams layoutParams = childLayoutParams instanceof News4000LayoutParams ? (News4000LayoutParams) childLayoutParams : null;
            if (layoutParams != null) {
                // A child with left 10 and width 100 spans 10 to 110 in this container's
                // coordinates.
                child.layout(layoutParams.getLeft(), layoutParams.getTop(), layoutParams.getLeft() + layoutParams.width, layoutParams.getTop() + layoutParams.height);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams layoutParams = this.getLayoutParams();
        // Width spec AT_MOST 500 with layout width 300 gives 300, EXACTLY 500 gives 500, and a
        // layout width of MATCH_PARENT (-1) gives 500.
        this.setMeasuredDimension(this.dimension(widthMeasureSpec, layoutParams != null ? Integer.valueOf(layoutParams.width) : null), this.dimension(heightMeasureSpec, layoutParams != null ? Integer.valueOf(layoutParams.height) : null));

        for (int index = 0, childCount = this.getChildCount(); index < childCount; ++index) {
            View child = this.getChildAt(index);
            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
            News4000LayoutParams params = childLayoutParams instanceof News4000LayoutParams ? (News4000LayoutParams) childLayoutParams : null;
            if (params != null) {
                // EXACTLY mode, so each child gets exactly its parameter size.
                child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            }
        }

    }

    /**
     * The exact size of the spec, otherwise the non-negative layout size, otherwise the spec's size.
     */
    private final int dimension(int measureSpec, Integer layoutSize) {
        // Negative layout sizes are the MATCH_PARENT and WRAP_CONTENT constants, so they fall back
        // to the spec's size.
        if (MeasureSpec.getMode(measureSpec) != MeasureSpec.EXACTLY && layoutSize != null && layoutSize >= 0) {
            return layoutSize;
        }

        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getClass();
        // With a handler set, the container consumes the touch, so it stays the touch target for
        // the rest of the gesture.
        return this.itemTapHandler != null || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.getClass();
        GestureDetector gestureDetector = this.tapDetector;
        if (gestureDetector != null) {
            // The detector sees each event before the children do, so it still sees taps when a
            // child consumes the touch. Its return value is not used.
            gestureDetector.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Open so that subclasses can clear their own state after calling this.
     */
    public void prepareForReuse() {
        News4000ViewsKt.resetNodeStyle(this);
        this.setTapTargets(CollectionsKt.emptyList());
        this.setItemTapHandler(null);
    }

    private final class TapListener extends GestureDetector.SimpleOnGestureListener {

        public TapListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            e.getClass();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            e.getClass();
            // The video check takes screen coordinates, while the tap target lookup below takes
            // this view's local coordinates.
            if (News4000ViewsKt.news4000IsTouchHandledByVideo(News4000ContainerView.this, e.getRawX(), e.getRawY())) {
                return false;
            } else {
                List<News4000TapTarget> hits = News4000ViewsKt.news4000TapTargets(News4000ContainerView.this, e.getX(), e.getY());
                // With no targets under the tap, the handler is not called and the tap is not
                // consumed.
                if (hits.isEmpty()) {
                    return false;
                } else {
                    Function1 handler = News4000ContainerView.this.getItemTapHandler();
                    if (handler != null) {
                        handler.invoke(hits);
                    }

                    return true;
                }
            }
        }
    }
}
