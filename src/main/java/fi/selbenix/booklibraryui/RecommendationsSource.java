/*
 * Enum with two constants, DISK and NETWORK; getEntries returns one EnumEntries list built from
 * values() when the class initializes.
 */
package fi.selbenix.booklibraryui;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum RecommendationsSource {
    @NotNull DISK,
    @NotNull NETWORK,
    ;

    @NotNull private static final EnumEntries<RecommendationsSource> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull public static EnumEntries<RecommendationsSource> getEntries() { return ENTRIES; }
}
