/*
 * Lists the states an edition download can be in, with an entries list built once from values() in
 * declaration order.
 */
package fi.selbenix.maggio.library.editions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditionDownloadState {
    DOWNLOADING,
    PREPARING_FOR_PRESENTATION,
    COMPLETED,
    CANCELLED,
    FAILED;

    private static final EnumEntries<EditionDownloadState> entries;

    static {
        EditionDownloadState[] states = values();
        entries = EnumEntriesKt.enumEntries(states);
    }

    public static EnumEntries<EditionDownloadState> getEntries() {
        return entries;
    }
}
