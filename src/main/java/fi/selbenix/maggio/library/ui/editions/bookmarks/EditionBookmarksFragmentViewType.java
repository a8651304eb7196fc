package fi.selbenix.maggio.library.ui.editions.bookmarks;

import unnamed.mgd;
import unnamed.w04;

public enum EditionBookmarksFragmentViewType {
    HEADER,
    BOOKMARK;
    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
