/*
 * Horizontal scroller around a single News4000ContainerView child created in the constructor.
 * setContentSize sizes that child, which sets how far the view can scroll, and prepareForReuse
 * resets the style, tap targets, scroll listener and offset.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class News4000HorizontalScrollView extends HorizontalScrollView implements News4000TapTargetCarrying {
    private final News4000ContainerView content;
    private List<? extends News4000TapTarget> tapTargets;

    public News4000HorizontalScrollView(Context context) {
        super(context);

        context.getClass();

        this.tapTargets = CollectionsKt.emptyList();

        News4000ContainerView content = new News4000ContainerView(context);

        this.content = content;

        setHorizontalScrollBarEnabled(false);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        addView(content);
    }

    public final News4000ContainerView getContent() {
        return this.content;
    }

    @Override
    public List<News4000TapTarget> getTapTargets() {
        return (List<News4000TapTarget>)this.tapTargets;
    }

    public final void prepareForReuse() {
        News4000ViewsKt.resetNodeStyle(this);

        setTapTargets(CollectionsKt.emptyList());

        setOnScrollChangeListener(null);

        // Scrolling back to 0 makes a reused view start at its left edge instead of the previous
        // content's offset.
        scrollTo(0, 0);
    }

    /**
     * A width larger than this view's own width makes the content scrollable; the params are
     * FrameLayout ones because HorizontalScrollView extends FrameLayout.
     */
    public final void setContentSize(int width, int height) {
        this.content.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void setTapTargets(List<? extends News4000TapTarget> value) {
        value.getClass();

        this.tapTargets = value;
    }
}
