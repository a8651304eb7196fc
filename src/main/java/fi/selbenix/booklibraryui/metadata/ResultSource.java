/*
 * Two result sources, DISK and NETWORK, also exposed as a cached Kotlin EnumEntries list through
 * getEntries.
 */
package fi.selbenix.booklibraryui.metadata;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ResultSource {
    DISK,
    NETWORK;

    private static final EnumEntries<ResultSource> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ResultSource> getEntries() {
        return ENTRIES;
    }
}
