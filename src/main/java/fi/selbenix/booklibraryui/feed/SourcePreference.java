package fi.selbenix.booklibraryui.feed;

import unnamed.mgd;
import unnamed.w04;

public enum SourcePreference {
    NETWORK,
    LOCAL;

    /**
     * Created once from values(); every getEntries call returns the same instance.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
