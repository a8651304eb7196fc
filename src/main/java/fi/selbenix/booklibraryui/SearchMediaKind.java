/*
 * Enum of four kinds, with ALL first; getEntries returns a single EnumEntries list built once from
 * values(), in declaration order.
 */
package fi.selbenix.booklibraryui;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SearchMediaKind {
    @NotNull ALL,
    @NotNull BOOKS,
    @NotNull MUSIC,
    @NotNull PODCASTS,
    ;

    @NotNull private static final EnumEntries<SearchMediaKind> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull public static EnumEntries<SearchMediaKind> getEntries() { return ENTRIES; }
}
