/*
 * Enum of the dark and light color modes, with an entry list built once from values().
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ColorMode {
    DARK,
    LIGHT;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
