/*
 * Names four sides, Top, Bottom, Left and Right, and exposes them as a Kotlin EnumEntries list
 * built from values().
 */
package fi.selbenix.common.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InsetType {
    Top,
    Bottom,
    Left,
    Right;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
