package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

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
    public static EnumEntries getEntries() {
        return entries;
    }

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
