/*
 * Two audio formats, DASH and MP3, also exposed as a cached Kotlin EnumEntries list through
 * getEntries.
 */
package fi.selbenix.booklibraryui.feed;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AudioFormat {
    DASH,
    MP3;

    private static final EnumEntries<AudioFormat> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AudioFormat> getEntries() {
        return ENTRIES;
    }
}
