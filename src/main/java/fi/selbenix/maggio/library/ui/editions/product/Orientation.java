/*
 * Orientation values, with UNKNOWN as a third case; the enum is visible only inside its package.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    UNKNOWN;
    private static final EnumEntries<Orientation> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Orientation> getEntries() {
        return ENTRIES;
    }
}
