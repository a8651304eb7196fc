package fi.selbenix.maggio.library.news;

import unnamed.mgd;
import unnamed.w04;

/**
 * Tells the caller whether a selection was handled.
 */
public enum SelectionItemAction {
    NOT_HANDLED,
    HANDLED;

    private static final w04 entries = mgd.b(values());

    public static w04 getEntries() {
        return entries;
    }
}
