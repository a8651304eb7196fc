/*
 * Enum of three title kinds, carousel, collection and small list group, with a cached entry list.
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TitleType {
    CAROUSEL,
    COLLECTION,
    SMALL_LIST_GROUP;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
