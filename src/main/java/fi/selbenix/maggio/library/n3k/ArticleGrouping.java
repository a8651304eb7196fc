/*
 * Enum of four article grouping states, ungrouped or inside a carousel, collection or small group,
 * with a cached entry list.
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ArticleGrouping {
    UNGROUPED,
    INSIDE_CAROUSEL,
    INSIDE_COLLECTION,
    INSIDE_SMALL_GROUP;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
