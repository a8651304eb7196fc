package fi.selbenix.common.appconfig.n3k;

import unnamed.mgd;
import unnamed.w04;

/**
 * Side that text is aligned to.
 */
public enum TextSide {
    LEFT,
    RIGHT,
    CENTER;

    /**
     * Returns the enum constants as a list.
     */
    public static w04 getEntries() {
        return entries;
    }

    private static final w04 entries = mgd.b(values());
}
