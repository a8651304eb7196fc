/*
 * Lists the two reading directions of a crossword. Box neighbor lookups treat every value other
 * than VERTICAL as horizontal, and ENTRIES is built once from values().
 */
package fi.selbenix.maggio.reader.crosswords;

import kotlin.enums.EnumEntries;

import okio._Util;

/** Crossword puzzle orientations (directions for reading). */

public enum CrosswordsOrientation {
    VERTICAL,
    HORIZONTAL;

    /** @return EnumEntries<CrosswordsOrientation> */
    public static EnumEntries<CrosswordsOrientation> getEntries() {
        return ENTRIES;
    }

    private static final EnumEntries<CrosswordsOrientation> ENTRIES;

    static {
        CrosswordsOrientation[] values = CrosswordsOrientation.values();
        ENTRIES = _Util.enumEntries(values);
    }
}
