/*
 * Stores banner ad views keyed by UUID in insertion order, with every read and write taken under
 * the instance's lock.
 */
package fi.selbenix.maggio.library.ads;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class SectionFrontBannerAdStorage {
    private final Map<UUID, BannerAdView> bannerAdViews = new LinkedHashMap();

    public final void clear() {
        synchronized (this) {
            this.bannerAdViews.clear();
        }
    }

    public final BannerAdView get(UUID uuid) {
        // The getClass call throws NullPointerException for a null key before the lock is taken;
        // set does the same for both of its arguments.
        uuid.getClass();
        BannerAdView bannerAdView;
        synchronized (this) {
            bannerAdView = this.bannerAdViews.get(uuid);
        }
        return bannerAdView;
    }

    public final Collection<BannerAdView> getValues() {
        Collection<BannerAdView> values;
        synchronized (this) {
            // values() is the map's live view rather than a copy, so it reflects later set and
            // clear calls.
            values = this.bannerAdViews.values();
        }
        return values;
    }

    public final void set(UUID uuid, BannerAdView bannerAdView) {
        uuid.getClass();
        bannerAdView.getClass();
        synchronized (this) {
            // A second set for the same UUID replaces the earlier view but keeps the key's
            // original insertion position.
            this.bannerAdViews.put(uuid, bannerAdView);
        }
    }
}
