/*
 * The three remote streak lists: read articles, shared articles and completed days; getEntries
 * returns Kotlin's entries list.
 */
package fi.selbenix.maggio.library.streak;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StreakList {
    READ_ARTICLES,
    SHARED_ARTICLES,
    COMPLETED_DAYS,
    ;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
