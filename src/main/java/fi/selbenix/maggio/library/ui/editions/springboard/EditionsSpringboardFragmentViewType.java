package fi.selbenix.maggio.library.ui.editions.springboard;

import unnamed.mgd;
import unnamed.w04;

public enum EditionsSpringboardFragmentViewType {
    PRODUCT,
    EDITORIAL_HEADER,
    EDITION;
    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
