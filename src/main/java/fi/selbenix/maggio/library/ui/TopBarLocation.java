/*
 * Tells whether the top bar sits on a section front or anywhere else, with entries cached once
 * from values().
 */
package fi.selbenix.maggio.library.ui;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TopBarLocation {
    SectionFront,
    Other;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
