/*
 * Ad display policy for a swiper that shows no ads: it reports zero ad views, treats no index as
 * an ad, ignores every page and reload callback, and maps swiper and origin page indexes one to
 * one, so pages keep their positions.
 */
package fi.selbenix.booklibraryui.books;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import fi.selbenix.swiper.AdViewDisplayPolicy;
import fi.selbenix.swiper.Swiper;

public final class NoAdViewDisplayPolicy implements AdViewDisplayPolicy {

    @Override
    public boolean areAppearanceCallbacksDisabled() {
        return false;
    }

    @Override
    public int getAdViewCount() {
        return 0;
    }

    @Override
    public View getAdViewForPage(int adIndex, Context context) {
        // Returns an empty layout rather than null.
        return new LinearLayout(context);
    }

    @Override
    public boolean isAdIndex(int adIndex) {
        return false;
    }

    @Override
    public void onDidReloadData() {

    }

    @Override
    public void onPageAppeared(Swiper swiper, int page, boolean isAd, boolean directionWasForward) {

    }

    @Override
    public void onPageDisappeared(Swiper swiper, int page, boolean isAd) {

    }

    @Override
    public void onRemovedPage(View adView, int adIndex, boolean becauseDeleted) {

    }

    @Override
    public void shiftAdIndexes(int fromIndex, int by) {

    }

    @Override
    public void onWillReloadData(int bookCount) {

    }

    /**
     * @return swiperIndex
     */
    @Override
    public int swiperIndex(int originIndex) {
        // Identity mapping: with no ad pages inserted, swiper index 3 is origin index 3 in both
        // directions.
        return originIndex;
    }

    /**
     * @return originIndex
     */
    @Override
    public int originIndex(int swiperIndex) {
        return swiperIndex;
    }
}
