package fi.selbenix.maggio.library.ui.editions.downloads;

import unnamed.mgd;
import unnamed.w04;

public enum DownloadedEditionsFragmentViewType {
    HEADER,
    EDITION;
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
