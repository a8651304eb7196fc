/*
 * Enumerates three image delivery kinds, EXACT, PLACEHOLDER and BLUR_HASH; getEntries returns them
 * in declaration order.
 */
package fi.selbenix.maggio.library.n4k;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum News4000ImageDelivery {
    EXACT,
    PLACEHOLDER,
    BLUR_HASH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
