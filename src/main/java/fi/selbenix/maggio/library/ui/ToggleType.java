/*
 * Lists the toggle kinds, with storage selection as its only constant, and caches its entries
 * once.
 */
package fi.selbenix.maggio.library.ui;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ToggleType {
    STORAGE_SELECTION;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
