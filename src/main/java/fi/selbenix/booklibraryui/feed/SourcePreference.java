/*
 * Two source choices, NETWORK and LOCAL, also exposed as a cached Kotlin EnumEntries list through
 * getEntries.
 */
package fi.selbenix.booklibraryui.feed;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SourcePreference {
    NETWORK,
    LOCAL;

    private static final EnumEntries<SourcePreference> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SourcePreference> getEntries() {
        return ENTRIES;
    }
}
