/*
 * Kinds of rows on the springboard: a product, an editorial header or an edition. getEntries
 * returns them as a list built once.
 */
package fi.selbenix.maggio.library.ui.editions.springboard;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditionsSpringboardFragmentViewType {
    PRODUCT,
    EDITORIAL_HEADER,
    EDITION;
    private static final EnumEntries<EditionsSpringboardFragmentViewType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditionsSpringboardFragmentViewType> getEntries() {
        return ENTRIES;
    }
}
