package fi.selbenix.booklibraryui.sharedaudio;

import unnamed.mgd;
import unnamed.w04;

public enum TransportControlLayout {
    PLAY_PAUSE_ONLY,
    TRACK_CHANGE,
    SKIP_SECONDS,
    SKIP_SECONDS_WITH_TRACK_CHANGE;

    /**
     * Made once from values(); getEntries always returns this same object.
     */
    private static final w04 ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return ENTRIES;
    }
}
