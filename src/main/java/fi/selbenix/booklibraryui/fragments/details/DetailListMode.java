package fi.selbenix.booklibraryui.fragments.details;

import unnamed.mgd;
import unnamed.w04;

public enum DetailListMode {
    SINGLE,
    DOUBLE;

    /**
     * Built once from values() and reused by every getEntries call.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
