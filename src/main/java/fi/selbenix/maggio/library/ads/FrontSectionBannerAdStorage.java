/*
 * Keeps banner ad views keyed by ad UUID, in the order they were first added, behind a lock on
 * this storage object. Callers store views with set, read them back by ID or all together, and
 * drop them all with clear.
 */
package fi.selbenix.maggio.library.ads;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class FrontSectionBannerAdStorage {

    /**
     * A LinkedHashMap keeps first-insertion order, so getValues iterates ads in the order their
     * IDs were first set.
     */
    private final Map<UUID, BannerAdView> bannerAdViews = new LinkedHashMap<>();

    public final BannerAdView get(UUID adID) {
        Intrinsics.checkNotNullParameter(adID, "adID");

        synchronized (this) {
            return bannerAdViews.get(adID);
        }
    }

    public final Collection<BannerAdView> getValues() {
        synchronized (this) {
            // This returns the map's live values view, not a copy, so later set and clear calls
            // show through it.
            return this.bannerAdViews.values();
        }
    }

    public final void set(UUID adID, BannerAdView ad) {
        Intrinsics.checkNotNullParameter(adID, "adID");
        Intrinsics.checkNotNullParameter(ad, "ad");

        synchronized (this) {
            // Setting an ID that is already present replaces its view but keeps its original
            // position in the order.
            bannerAdViews.put(adID, ad);
        }
    }

    public final void clear() {
        synchronized (this) {
            bannerAdViews.clear();
        }
    }
}
