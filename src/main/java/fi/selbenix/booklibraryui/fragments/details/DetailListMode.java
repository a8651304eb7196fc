/*
 * Two detail list modes, SINGLE and DOUBLE, also exposed as a cached Kotlin EnumEntries list
 * through getEntries.
 */
package fi.selbenix.booklibraryui.fragments.details;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DetailListMode {
    SINGLE,
    DOUBLE;

    private static final EnumEntries<DetailListMode> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DetailListMode> getEntries() {
        return ENTRIES;
    }
}
