package fi.selbenix.booklibraryui.feed;

import unnamed.mgd;
import unnamed.w04;

public enum ViewState {
    CONTENT,
    LOADING,
    ERROR;

    /**
     * Shared static built once from values(); getEntries never builds a new one.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
