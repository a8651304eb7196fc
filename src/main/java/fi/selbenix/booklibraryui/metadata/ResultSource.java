package fi.selbenix.booklibraryui.metadata;

import unnamed.mgd;
import unnamed.w04;

public enum ResultSource {
    DISK,
    NETWORK;

    /**
     * Created once at class load; getEntries hands back this single instance.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
