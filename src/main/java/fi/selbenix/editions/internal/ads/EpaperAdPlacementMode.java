package fi.selbenix.editions.internal.ads;

import unnamed.mgd;
import unnamed.w04;

public enum EpaperAdPlacementMode {
    PREPLACED,
    DYNAMIC;

    /**
     * Built once from values(), and getEntries returns this same instance every time.
     */
    private static final w04 entries = mgd.b(values());

    public static w04 getEntries() {
        return entries;
    }
}
