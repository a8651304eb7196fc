/*
 * Names the two places a bookmark action can come from, each with the lowercase string that
 * getValue returns. getEntries gives the constants as one list, built once from values().
 */
package fi.selbenix.maggio.library.news.savedarticles;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BookmarkActionSource {
    Article("article"),
    SectionFront("section_front");

    private static final EnumEntries<BookmarkActionSource> entries = EnumEntriesKt.enumEntries(values());
    private final String value;

    BookmarkActionSource(final String value) {
        this.value = value;
    }

    public static EnumEntries<BookmarkActionSource> getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
