/*
 * Turns N4K banner ads into NewsBannerAd requests for the section front's provider and attaches
 * the returned views to slot views. Each slot index keeps one random UUID, so every request for
 * that slot carries the same identity until invalidate clears them. An ad without a static height
 * has its height reported to heightReporter in dp. That happens once when mounted, if the ad
 * already has a height, and again on each height change. preloadAds and mount build their requests
 * through the same identity map.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.ads.BannerAdView;
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider;
import fi.selbenix.maggio.library.n3k.ViewExtensionsKt;
import fi.selbenix.maggio.library.news.banner.NewsBannerAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Mounts N4K banner ads into their slot views through the section front's ad view provider and reports the measured
 * heights of ads without a static height.
 */
public final class News4000BannerAdMounter {

    private final SectionFrontBannerAdViewProvider adViewProvider;
    private final News4000Scale scale;
    private final Function2 heightReporter;
    /**
     * Slot index to identity. It is filled lazily by newsBannerAd and emptied only by invalidate.
     */
    private final Map<Integer, UUID> identities = new LinkedHashMap<>();

    public News4000BannerAdMounter(
            SectionFrontBannerAdViewProvider adViewProvider,
            News4000Scale scale,
            Function2 heightReporter
    ) {
        super();
        adViewProvider.getClass();
        scale.getClass();
        heightReporter.getClass();
        this.adViewProvider = adViewProvider;
        this.scale = scale;
        this.heightReporter = heightReporter;
    }

    public final boolean getAdsAreVisible() {
        return adViewProvider.getAdsAreVisible();
    }

    public final void invalidate() {
        // The provider's views and the slot identities are dropped together, so the next requests
        // start with fresh identities.
        adViewProvider.invalidateWithoutResizeCallbacks();
        adViewProvider.getBannerAdViews().clear();
        identities.clear();
    }

    /**
     * Mounts a single ad into its slot.
     */
    public final void mount(final News4000BannerAd ad, News4000BannerAdSlotView into, double maxWidth) {
        ad.getClass();
        into.getClass();

        // The request carries the slot's identity, which stays the same across calls until
        // invalidate.
        BannerAdView mounted = adViewProvider.bannerViewForBanner(newsBannerAd(ad), maxWidth);
        if (mounted == null) {
            Log.info("N4K: no ad view for slot " + ad.getSlotIndex() + " (provider " + ad.getProvider() + ")");
            return;
        }

        // A view can have only one parent, so the ad is detached from any earlier slot before
        // attach adds it here.
        ViewExtensionsKt.removeFromParent(mounted);
        // Later height changes go through reportHeight, which applies the same static-height and
        // positive-height checks.
        mounted.setHeightChangeListener(height -> reportHeight(ad, this, height));
        into.attach(mounted, ad.getStaticHeight() != null);

        // The first child's pixel height, or 0 when there is no child or it has not been laid out
        // yet; a zero height is not reported.
        final int height = getAdHeight(mounted);
        if (ad.getStaticHeight() == null && height > 0) {
            heightReporter.invoke(ad, scale.dp(height));
        }
    }

    /**
     * Returns Unit so that it can be the result of the height listener lambda.
     */
    private static final Unit reportHeight(News4000BannerAd ad, News4000BannerAdMounter mounter, int height) {
        if (ad.getStaticHeight() == null && height > 0) {
            mounter.heightReporter.invoke(ad, mounter.scale.dp(height));
        }
        return Unit.INSTANCE;
    }

    private final int getAdHeight(BannerAdView adView) {
        if (adView.getChildCount() == 0) {
            return 0;
        } else {
            return adView.getChildAt(0).getHeight();
        }
    }

    public final void preloadAds(News4000View view) {
        // news4000BannerAds walks the tree twice here, once to size the list and once to fill it.
        ArrayList<NewsBannerAd> ads = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(News4000BannerAdMounterKt.news4000BannerAds(view), 10));

        for (News4000BannerAd ad : News4000BannerAdMounterKt.news4000BannerAds(view)) {
            ads.add(newsBannerAd(ad));
        }

        if (!ads.isEmpty()) {
            adViewProvider.preloadAds(ads);
        }
    }

    public final void setAdsAreVisible(boolean visible) {
        adViewProvider.setAdsAreVisible(visible);
    }

    /**
     * There is one stable id per slot index.
     */
    public final NewsBannerAd newsBannerAd(News4000BannerAd ad) {
        ad.getClass();
        Integer slotIndex = ad.getSlotIndex();
        UUID identity = identities.get(slotIndex);
        if (identity == null) {
            identity = UUID.randomUUID();
            identities.put(slotIndex, identity);
        }
        return new NewsBannerAd(
                ad.getProvider(),
                ad.getData().toString(), identity,
                ad.getStaticHeight()
        );
    }
}
