/*
 * Kinds of rows in the bookmarks list: a header or a bookmark. getEntries returns the constants as
 * a list built once.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditionBookmarksFragmentViewType {
    HEADER,
    BOOKMARK;
    private static final EnumEntries<EditionBookmarksFragmentViewType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditionBookmarksFragmentViewType> getEntries() {
        return ENTRIES;
    }
}
