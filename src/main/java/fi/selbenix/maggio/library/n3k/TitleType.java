package fi.selbenix.maggio.library.n3k;

import unnamed.mgd;
import unnamed.w04;

/**
 * The kind of group a title heads: carousel, collection or small list group.
 */
public enum TitleType {
    CAROUSEL,
    COLLECTION,
    SMALL_LIST_GROUP;

    public static w04 getEntries() {
        return $ENTRIES;
    }

    private static final w04 $ENTRIES = mgd.b(values());
}
