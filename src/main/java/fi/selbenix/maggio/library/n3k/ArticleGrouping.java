package fi.selbenix.maggio.library.n3k;

import unnamed.mgd;
import unnamed.w04;

/**
 * Where an article sits: alone, or inside a carousel, collection or small group.
 */
public enum ArticleGrouping {
    UNGROUPED,
    INSIDE_CAROUSEL,
    INSIDE_COLLECTION,
    INSIDE_SMALL_GROUP;

    public static w04 getEntries() {
        return $ENTRIES;
    }

    private static final w04 $ENTRIES = mgd.b(values());
}
