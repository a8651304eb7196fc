/*
 * Kinds of rows in the downloaded editions list: a header or an edition. getEntries returns the
 * constants as a list built once.
 */
package fi.selbenix.maggio.library.ui.editions.downloads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DownloadedEditionsFragmentViewType {
    HEADER,
    EDITION;
    private static final EnumEntries<DownloadedEditionsFragmentViewType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DownloadedEditionsFragmentViewType> getEntries() {
        return ENTRIES;
    }
}
