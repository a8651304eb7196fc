package fi.selbenix.maggio.library.n3k;

import unnamed.mgd;
import unnamed.w04;

/**
 * Whether colors are for a dark or a light appearance.
 */
public enum ColorMode {
    DARK,
    LIGHT;

    public static w04 getEntries() {
        return $ENTRIES;
    }

    private static final w04 $ENTRIES = mgd.b(values());
}
