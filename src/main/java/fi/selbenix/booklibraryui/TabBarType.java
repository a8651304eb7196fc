/*
 * Two-constant enum, TOP and BOTTOM, whose getEntries hands out one EnumEntries list created once
 * from values().
 */
package fi.selbenix.booklibraryui;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TabBarType {
    @NotNull TOP,
    @NotNull BOTTOM,
    ;

    @NotNull private static final EnumEntries<TabBarType> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull public static EnumEntries<TabBarType> getEntries() { return ENTRIES; }
}
