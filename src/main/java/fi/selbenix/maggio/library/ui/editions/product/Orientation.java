package fi.selbenix.maggio.library.ui.editions.product;

import unnamed.mgd;
import unnamed.w04;

enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    UNKNOWN;
    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
