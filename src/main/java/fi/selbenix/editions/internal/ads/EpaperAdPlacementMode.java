/*
 * Lists the two ways ads can be placed in an e-paper edition, with a cached, read-only entries
 * list.
 */
package fi.selbenix.editions.internal.ads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EpaperAdPlacementMode {
    PREPLACED,
    DYNAMIC;

    private static final EnumEntries<EpaperAdPlacementMode> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EpaperAdPlacementMode> getEntries() {
        return entries;
    }
}
