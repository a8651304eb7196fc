/*
 * Puts ad pages chosen by an AdViewDisplayPolicy between an origin data source's pages. The real
 * swiper calls it as data source and delegate with swiper indexes, and it converts these to origin
 * indexes through the policy before forwarding; through its own Swiper methods it takes origin
 * indexes and converts them to swiper indexes. Ad pages are served, removed and reported to the
 * policy and never reach the origin. Before the real swiper inserts or removes a page, the
 * policy's ad positions are shifted, and lastAppearedPage gives the policy the swipe direction.
 */
package fi.selbenix.swiper;

import android.content.Context;
import android.view.View;

/**
 * Sits between a swiper and its origin data source and delegate: the swiper sees the origin's
 * pages with the ad pages of the policy between them, and the origin sees only its own pages, by
 * origin index. As a {@link Swiper} it takes origin indexes and moves the real swiper.
 */
public final class AdDisplayingDataSource implements Swiper, Swiper.DataSource, Swiper.Delegate {
    private final AdViewDisplayPolicy policy;
    private Swiper.DataSource originDataSource;
    private Swiper.Delegate originDelegate;
    private Swiper swiper;
    /**
     * -1 until a page has appeared, so the first page to appear counts as a forward move.
     */
    private int lastAppearedPage = -1;

    public AdDisplayingDataSource(AdViewDisplayPolicy policy) {
        this.policy = policy;
    }

    public Swiper.DataSource getOriginDataSource() {
        return originDataSource;
    }

    public void setOriginDataSource(Swiper.DataSource originDataSource) {
        this.originDataSource = originDataSource;
    }

    public Swiper.Delegate getOriginDelegate() {
        return originDelegate;
    }

    public void setOriginDelegate(Swiper.Delegate originDelegate) {
        this.originDelegate = originDelegate;
    }

    public Swiper getSwiper() {
        return swiper;
    }

    public void setSwiper(Swiper swiper) {
        this.swiper = swiper;
    }

    /** The real swiper, where it is a view. */
    public View getSwiperView() {
        // Null when no swiper is set or it is not a View.
        return swiper instanceof View ? (View) swiper : null;
    }

    // Swiper.DataSource, as the real swiper sees it

    @Override
    public void setListener(Swiper.DataSource.Listener listener) {
        // The listener goes to the origin unchanged; nothing is set while there is no origin.
        if (originDataSource != null) {
            originDataSource.setListener(listener);
        }
    }

    /** The origin's pages and the ad pages. */
    @Override
    public int getPageCount() {
        // With no origin, only the ad pages count.
        return (originDataSource != null ? originDataSource.getPageCount() : 0) + policy.getAdViewCount();
    }

    @Override
    public View getContentForPage(int page, Context context) {
        if (policy.isAdIndex(page)) {
            return policy.getAdViewForPage(page, context);
        }
        // Without an origin, a non-ad page has no content.
        return originDataSource != null ? originDataSource.getContentForPage(policy.originIndex(page), context) : null;
    }

    @Override
    public void onDidRemovePage(View view, int page) {
        if (policy.isAdIndex(page)) {
            // becauseDeleted is false: the view left the swiper; the ad was not deleted.
            policy.onRemovedPage(view, page, false);
        } else if (originDataSource != null) {
            originDataSource.onDidRemovePage(view, policy.originIndex(page));
        }
    }

    // Swiper.Delegate

    @Override
    public void onPan(float percent, int first, int last) {
        if (originDelegate != null) {
            // Both ends are mapped to origin indexes.
            originDelegate.onPan(percent, policy.originIndex(first), policy.originIndex(last));
        }
    }

    @Override
    public void onPageDidAppear(int page) {
        boolean isAd = policy.isAdIndex(page);
        // Compared before the update, e.g. after page 4, page 3 appearing is a backward move.
        boolean forward = page > lastAppearedPage;
        lastAppearedPage = page;
        if (swiper != null) {
            // The policy gets the swiper so it can insert pages itself here.
            policy.onPageAppeared(swiper, page, isAd, forward);
        }
        // The origin delegate hears of origin pages only, and not when the policy turns callbacks
        // off.
        if (!isAd && !policy.areAppearanceCallbacksDisabled() && originDelegate != null) {
            originDelegate.onPageDidAppear(policy.originIndex(page));
        }
    }

    @Override
    public void onPageDidDisappear(int page) {
        boolean isAd = policy.isAdIndex(page);
        if (swiper != null) {
            policy.onPageDisappeared(swiper, page, isAd);
        }
        if (!isAd && !policy.areAppearanceCallbacksDisabled() && originDelegate != null) {
            originDelegate.onPageDidDisappear(policy.originIndex(page));
        }
    }

    // Swiper, by origin index

    @Override
    public int getCurrentPageIndex() {
        int index = swiper != null ? swiper.getCurrentPageIndex() : -1;
        // -1 while there is no swiper or no current page.
        return index >= 0 ? policy.originIndex(index) : -1;
    }

    @Override
    public void insertPage(int i) {
        if (swiper != null) {
            int index = policy.swiperIndex(i);
            // The ads at or after the new position move one on before the swiper asks for the
            // page, so getContentForPage maps it to the origin page. E.g. if origin index 2 maps
            // to swiper index 3, ads at 3 or later move to 4 or later, then the swiper inserts at
            // 3.
            policy.shiftAdIndexes(index, 1);
            swiper.insertPage(index);
        }
    }

    @Override
    public void removePage(int index) {
        if (swiper != null) {
            int swiperIndex = policy.swiperIndex(index);
            // Ads after the removed page move one back, e.g. removing the origin page at swiper
            // index 3 moves ads at 4 or later to 3 or later.
            policy.shiftAdIndexes(swiperIndex + 1, -1);
            swiper.removePage(swiperIndex);
        }
    }

    @Override
    public void reloadData() {
        // The policy hears the new origin page count before the swiper reloads, and
        // lastAppearedPage is reset so the next appearance counts as forward.
        policy.onWillReloadData(originDataSource != null ? originDataSource.getPageCount() : 0);
        lastAppearedPage = -1;
        if (swiper != null) {
            swiper.reloadData();
        }
        policy.onDidReloadData();
    }

    @Override
    public void setCurrentPageIndex(int i, boolean animated) {
        if (swiper != null) {
            // Takes an origin index; the policy gives the swiper index.
            swiper.setCurrentPageIndex(policy.swiperIndex(i), animated);
        }
    }
}
