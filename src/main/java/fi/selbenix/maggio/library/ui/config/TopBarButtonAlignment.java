/*
 * Three alignments, each holding a lowercase string value that getStringValue returns; getEntries
 * returns the constants as one list built from values().
 */
package fi.selbenix.maggio.library.ui.config;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TopBarButtonAlignment {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String stringValue;

    TopBarButtonAlignment(String stringValue) {
        this.stringValue = stringValue;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getStringValue() {
        return this.stringValue;
    }
}
