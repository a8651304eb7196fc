/*
 * Four transport control layouts: play/pause only, track change, skip seconds, and skip seconds
 * with track change, also exposed as cached EnumEntries.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TransportControlLayout {
    PLAY_PAUSE_ONLY,
    TRACK_CHANGE,
    SKIP_SECONDS,
    SKIP_SECONDS_WITH_TRACK_CHANGE;

    private static final EnumEntries<TransportControlLayout> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TransportControlLayout> getEntries() {
        return ENTRIES;
    }
}
