/*
 * Tree-walking helpers: one collects the banner ads declared in a News4000View model tree, and the
 * other finds the first Android view under a ViewGroup that matches a predicate. Both search depth
 * first, checking a node before its children.
 */
package fi.selbenix.maggio.library.n4k;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class News4000BannerAdMounterKt {

    /**
     * Every N4K banner ad a view tree declares, collected depth first.
     */
    public static final List<News4000BannerAd> news4000BannerAds(News4000View view) {
        ArrayList<News4000BannerAd> result = new ArrayList<>();
        // A null root gives an empty list.
        if (view != null) {
            collectBannerAds(result, view);
        }
        return result;
    }

    private static final void collectBannerAds(List<News4000BannerAd> result, News4000View view) {
        News4000Content content = view.getContent();
        // A node's own ad is added before its subviews' ads, so the list follows pre-order.
        News4000Content.BannerAd bannerAd = content instanceof News4000Content.BannerAd ? (News4000Content.BannerAd) content : null;
        if (bannerAd != null) {
            result.add(bannerAd.getAd());
        }

        for (News4000View subview : view.getSubviews()) {
            collectBannerAds(result, subview);
        }
    }

    public static final View news4000FindDescendant(ViewGroup group, Function1<? super View, Boolean> predicate) {
        group.getClass();
        predicate.getClass();

        for (int index = 0, childCount = group.getChildCount(); index < childCount; ++index) {
            View child = group.getChildAt(index);
            // Each child is tested before its descendants, and the first match ends the whole
            // search. Null means nothing under the group matched.
            if (predicate.invoke(child)) {
                return child;
            }

            ViewGroup childGroup = child instanceof ViewGroup ? (ViewGroup) child : null;
            if (childGroup != null) {
                View found = news4000FindDescendant(childGroup, predicate);
                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }
}
