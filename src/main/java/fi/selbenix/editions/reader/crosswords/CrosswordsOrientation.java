/*
 * The two directions a crossword word runs in. getEntries returns a list of the constants built
 * once when the enum loads.
 */
package fi.selbenix.editions.reader.crosswords;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CrosswordsOrientation {
    VERTICAL,
    HORIZONTAL;

    private static final EnumEntries<CrosswordsOrientation> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CrosswordsOrientation> getEntries() {
        return $ENTRIES;
    }
}
