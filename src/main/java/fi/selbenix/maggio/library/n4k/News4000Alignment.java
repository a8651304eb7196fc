/*
 * Three alignment choices, with a read-only entries list built once from values() and returned by
 * getEntries.
 */
package fi.selbenix.maggio.library.n4k;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum News4000Alignment {
    LEADING,
    CENTER,
    TRAILING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
