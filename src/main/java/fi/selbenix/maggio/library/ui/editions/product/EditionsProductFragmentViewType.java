/*
 * Kinds of rows in the product editions list: the latest edition, a header or an edition.
 * getEntries returns them as a list built once.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditionsProductFragmentViewType {
    LATEST_EDITION,
    HEADER,
    EDITION;
    private static final EnumEntries<EditionsProductFragmentViewType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditionsProductFragmentViewType> getEntries() {
        return ENTRIES;
    }
}
