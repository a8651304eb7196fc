package fi.selbenix.maggio.library.ui;

import unnamed.mgd;
import unnamed.w04;

public enum IntentSource {
    NOTIFICATION,
    UNIVERSAL_LINK;

    /**
     * Built once from values() and shared by every getEntries() call.
     */
    private static final w04 $ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return $ENTRIES;
    }
}
