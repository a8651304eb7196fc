/*
 * Names two screen states, an editor and an empty id list, and exposes them as a read-only
 * EnumEntries list.
 */
package fi.selbenix.maggio.library.localnews;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Screen {
    EDITOR,
    EMPTY_IDS_LIST;

    private static final EnumEntries<Screen> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Screen> getEntries() {
        return $ENTRIES;
    }
}
