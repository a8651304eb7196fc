package fi.selbenix.booklibraryui.feed;

import unnamed.mgd;
import unnamed.w04;

public enum AudioFormat {
    DASH,
    MP3;

    /**
     * Built once when the class loads; getEntries always returns this object.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
