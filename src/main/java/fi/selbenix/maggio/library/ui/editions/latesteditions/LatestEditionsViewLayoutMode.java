/*
 * Four layout modes for the latest editions view. getEntries returns them in declaration order, as
 * a list built once when the enum loads.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LatestEditionsViewLayoutMode {
    FILL_WIDTH,
    REDUCED_HEIGHT,
    FILL_WIDTH_EXTRA_HEIGHT,
    LESS_REDUCED_HEIGHT;
    private static final EnumEntries<LatestEditionsViewLayoutMode> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LatestEditionsViewLayoutMode> getEntries() {
        return ENTRIES;
    }
}
