/*
 * Three text alignments; getEntries returns one list built once from values(), in declaration
 * order.
 */
package fi.selbenix.maggio.library.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextAlignment {
    Start,
    Center,
    End;

    private static final EnumEntries<TextAlignment> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TextAlignment> getEntries() {
        return ENTRIES;
    }
}
