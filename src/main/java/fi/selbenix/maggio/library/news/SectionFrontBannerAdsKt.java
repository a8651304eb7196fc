/*
 * Builds a section-front banner ad provider. Its factory lambda creates each banner through the ad
 * provider registry, sized from the host view or from a width the caller supplies.
 */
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
    public static final SectionFrontBannerAdViewProvider sectionFrontBannerAdViewProvider(final Activity activity, AdViewProviderRegistry adViewProviderRegistry, final View view, String shareLinkUrl) {
        // Built once per provider and shared by every banner its lambda creates.
        AdViewProviderOptions adViewProviderOptions = new AdViewProviderOptions(shareLinkUrl);
        // Each provider gets its own new SectionFrontBannerAdStorage.
        return new SectionFrontBannerAdViewProvider(activity, (adProvider, availableWidth, placementId, height) -> SectionFrontBannerAdsKt.createBannerAdView(activity, adViewProviderRegistry, view, adViewProviderOptions, adProvider, availableWidth, placementId, height), new SectionFrontBannerAdStorage());
    }

    private static final AdViewContainer createBannerAdView(Activity activity, AdViewProviderRegistry adViewProviderRegistry, View view, AdViewProviderOptions adViewProviderOptions, String adProvider, final AdViewAvailableWidth adViewAvailableWidth, String placementId, Double height) {
        int width;
        boolean preload;
        if (adViewAvailableWidth instanceof AdViewAvailableWidth.Preload) {
            // Preload measures the host view's current pixel width, converted to dp and truncated,
            // and asks the registry to preload.
            width = (int) Helpers.convertPixelsToDp(activity, view.getWidth());
            preload = true;
        } else if (adViewAvailableWidth instanceof AdViewAvailableWidth.CalculateWidth) {
            // The caller's available width is truncated to int, e.g. 320.9 becomes 320.
            width = (int) ((AdViewAvailableWidth.CalculateWidth) adViewAvailableWidth).getAvailableWidth();
            preload = false;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // A zero width, as from a host view not yet laid out (getWidth returns 0), yields no ad at
        // all.
        if (width == 0) {
            return null;
        }
        // A given height is truncated to int. Without one, the host view's height in dp is used.
        return adViewProviderRegistry.createAdView(adProvider, placementId, width, height != null ? (int) height.doubleValue() : (int) Helpers.convertPixelsToDp(activity, view.getHeight()), preload, adViewProviderOptions);
    }
}
