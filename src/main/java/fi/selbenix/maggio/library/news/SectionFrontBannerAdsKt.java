package fi.selbenix.maggio.library.news;

import android.app.Activity;
import android.view.View;

import fi.selbenix.common.AdViewContainer;
import fi.selbenix.common.AdViewProviderOptions;
import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.library.ads.AdViewAvailableWidth;
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry;
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdStorage;
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider;

import kotlin.NoWhenBranchMatchedException;

public final class SectionFrontBannerAdsKt {
    /**
     * Builds a banner provider whose factory sizes each ad from the host view. The given string is
     * passed to createAdView as a placement options value.
     */
    public static final SectionFrontBannerAdViewProvider sectionFrontBannerAdViewProvider(final Activity activity, AdViewProviderRegistry adViewProviderRegistry, final View view, String str) {
        AdViewProviderOptions adViewProviderOptions = new AdViewProviderOptions(str);
        return new SectionFrontBannerAdViewProvider(activity, (obj, obj2, obj3, obj4) -> SectionFrontBannerAdsKt.sectionFrontBannerAdViewProvider$lambda$0(activity, adViewProviderRegistry, view, adViewProviderOptions, (String) obj, (AdViewAvailableWidth) obj2, (String) obj3, (Double) obj4), new SectionFrontBannerAdStorage());
    }

    private static final AdViewContainer sectionFrontBannerAdViewProvider$lambda$0(Activity activity, AdViewProviderRegistry adViewProviderRegistry, View view, AdViewProviderOptions adViewProviderOptions, String str, final AdViewAvailableWidth adViewAvailableWidth, String str2, Double d) {
        int i;
        boolean z;
        // Preload measures the host view's current width in dp and requests the ad with the
        // preload flag set. CalculateWidth uses the width it carries, truncated to int, without
        // that flag.
        if (adViewAvailableWidth instanceof AdViewAvailableWidth.Preload) {
            i = (int) Helpers.convertPixelsToDp(activity, view.getWidth());
            z = true;
        } else if (adViewAvailableWidth instanceof AdViewAvailableWidth.CalculateWidth) {
            i = (int) ((AdViewAvailableWidth.CalculateWidth) adViewAvailableWidth).getAvailableWidth();
            z = false;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // A width of 0, as from a host view with no width yet, yields no ad.
        if (i == 0) {
            return null;
        }
        // A given height d is truncated to int. Without one, the host view's height in dp is used.
        return adViewProviderRegistry.createAdView(str, str2, i, d != null ? (int) d.doubleValue() : (int) Helpers.convertPixelsToDp(activity, view.getHeight()), z, adViewProviderOptions);
    }
}
