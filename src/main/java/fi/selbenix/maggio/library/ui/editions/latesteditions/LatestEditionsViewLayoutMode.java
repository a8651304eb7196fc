package fi.selbenix.maggio.library.ui.editions.latesteditions;

import unnamed.mgd;
import unnamed.w04;

public enum LatestEditionsViewLayoutMode {
    FILL_WIDTH,
    REDUCED_HEIGHT,
    FILL_WIDTH_EXTRA_HEIGHT,
    LESS_REDUCED_HEIGHT;
    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
