package fi.selbenix.maggio.library.n4k;

import unnamed.mgd;
import unnamed.w04;

public enum News4000ImageMode {
    FILL,
    FIT;

    private static final w04 $ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return $ENTRIES;
    }
}
