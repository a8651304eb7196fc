/*
 * Frame that hosts the News3000HtmlView passed to attach and records whether this frame owns it
 * and whether touches reach it. prepareForReuse destroys an owned view or detaches a borrowed one,
 * then restores interactivity, style and tap targets.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import fi.selbenix.maggio.library.n3k.ViewExtensionsKt;
import fi.selbenix.maggio.library.news.News3000HtmlView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class News4000HtmlSlotView extends FrameLayout implements News4000TapTargetCarrying {
    private List<? extends News4000TapTarget> tapTargets;
    private News3000HtmlView htmlView;
    private boolean ownsHtmlView;
    private boolean isInteractive;

    public News4000HtmlSlotView(Context context) {
        super(context);

        context.getClass();

        this.tapTargets = CollectionsKt.emptyList();

        this.isInteractive = true;
    }

    public final void attach(News3000HtmlView htmlView, Boolean interactive, boolean ownsHtmlView) {
        htmlView.getClass();

        // The view is detached from any earlier parent first, because addView throws
        // IllegalStateException for a view that already has a parent.
        ViewExtensionsKt.removeFromParent(htmlView);

        this.htmlView = htmlView;

        this.ownsHtmlView = ownsHtmlView;

        // A null interactive flag leaves touches un-intercepted by this frame, but the HTML view
        // still does not capture them, because only TRUE enables capture.
        this.isInteractive = interactive != null ? interactive.booleanValue() : true;

        htmlView.setCapturesTouches(Intrinsics.areEqual(interactive, Boolean.TRUE));

        addView(
            htmlView,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        );
    }

    @Override
    public List<News4000TapTarget> getTapTargets() {
        return (List<News4000TapTarget>)this.tapTargets;
    }

    public final boolean isInteractive() {
        return this.isInteractive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getClass();

        // When the frame is not interactive, every touch is intercepted, so none reaches the HTML
        // view.
        return this.isInteractive == false;
    }

    public final void prepareForReuse() {
        News3000HtmlView owned = this.htmlView;

        if (owned != null) {
            if (this.ownsHtmlView) {
                owned.destroy();
            }
            else if (owned.getParent() == this) {
                removeView(owned);
            }
        }

        this.htmlView = null;

        this.ownsHtmlView = false;

        this.isInteractive = true;

        News4000ViewsKt.resetNodeStyle(this);

        setTapTargets(CollectionsKt.emptyList());
    }

    @Override
    public void setTapTargets(List<? extends News4000TapTarget> value) {
        value.getClass();

        this.tapTargets = value;
    }
}
