package fi.selbenix.booklibraryui.position;

import unnamed.mgd;
import unnamed.w04;

public enum MediaType {
    EPUB,
    AUDIO,
    EPUB3;

    /**
     * Built once from values(); repeated getEntries calls share this object.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
