/*
 * Three view states, content, loading and error, also exposed as a cached Kotlin EnumEntries list
 * through getEntries.
 */
package fi.selbenix.booklibraryui.feed;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ViewState {
    CONTENT,
    LOADING,
    ERROR;

    private static final EnumEntries<ViewState> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ViewState> getEntries() {
        return ENTRIES;
    }
}
