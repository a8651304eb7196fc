/*
 * A frame that holds at most one mounted ad view and carries tap targets like the other node
 * views. attach adds the ad and records whether it is static, and that flag picks both the layout
 * params and the measuring path. prepareForReuse undoes attach and clears the style and targets so
 * the slot can be bound again.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import fi.selbenix.maggio.library.ads.BannerAdView;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The slot an ad view is mounted into. A static ad fills the slot's height, centred; any other ad is measured at its
 * own height and placed at the top centre.
 */
public final class News4000BannerAdSlotView extends FrameLayout implements News4000TapTargetCarrying {

    private BannerAdView adView;
    /**
     * Starts true and is reset to true, so an empty slot measures like a plain FrameLayout.
     */
    private boolean isStatic;
    private List<? extends News4000TapTarget> tapTargets;

    public News4000BannerAdSlotView(Context context) {
        super(context);
        context.getClass();
        this.tapTargets = CollectionsKt.emptyList();
        this.isStatic = true;
    }

    public final void attach(BannerAdView view, boolean isStatic) {
        view.getClass();
        this.adView = view;
        this.isStatic = isStatic;
        // A static ad gets the slot's full height, centred; a dynamic ad wraps its content at the
        // top centre.
        addView(view, isStatic ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public List<News4000TapTarget> getTapTargets() {
        return (List<News4000TapTarget>) this.tapTargets;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isStatic) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The slot takes the full spec size whatever the ad measures, while the children still
            // get their own measure pass below.
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            int childCount = getChildCount();

            for (int index = 0; index < childCount; ++index) {
                // AT_MOST caps the ad at the slot width; an UNSPECIFIED height lets the ad measure
                // its natural height.
                this.getChildAt(index).measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            }

        }
    }

    public final void prepareForReuse() {
        BannerAdView adView = this.adView;
        if (adView != null) {
            // The listener is removed first, so an ad that leaves this slot no longer reports
            // heights through it.
            adView.setHeightChangeListener(null);
            // Removed only if still a child here, since the mounter may already have moved the ad
            // into another slot.
            if (adView.getParent() == this) {
                this.removeView(adView);
            }
        }

        this.adView = null;
        this.isStatic = true;
        News4000ViewsKt.resetNodeStyle(this);
        this.setTapTargets(CollectionsKt.emptyList());
    }

    @Override
    public void setTapTargets(List<? extends News4000TapTarget> list) {
        list.getClass();
        this.tapTargets = list;
    }
}
