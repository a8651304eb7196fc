/*
 * Enum of BOOK, MUSIC and PODCAST, the cases playerLinks switches on; getEntries returns one
 * cached EnumEntries list.
 */
package fi.selbenix.booklibraryui.audiobooks;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Kind {
    @NotNull BOOK,
    @NotNull MUSIC,
    @NotNull PODCAST,
    ;

    @NotNull private static final EnumEntries<Kind> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull public static EnumEntries<Kind> getEntries() { return ENTRIES; }
}
