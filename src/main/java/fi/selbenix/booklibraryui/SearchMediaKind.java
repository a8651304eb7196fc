package fi.selbenix.booklibraryui;

import org.jetbrains.annotations.NotNull;

import unnamed.mgd;
import unnamed.w04;

public enum SearchMediaKind {
    @NotNull ALL,
    @NotNull BOOKS,
    @NotNull MUSIC,
    @NotNull PODCASTS,
    ;

    /**
     * Built once from values(), so it follows declaration order.
     */
    @NotNull private static final w04 ENTRIES = mgd.b(values());

    @NotNull public static w04 getEntries() { return ENTRIES; }
}
