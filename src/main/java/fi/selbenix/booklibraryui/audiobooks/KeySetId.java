/*
 * Pairs raw key set bytes with a Source telling whether they came from a track or a key ID. The
 * array is held as given, so later changes by the caller show through getBytes.
 */
package fi.selbenix.booklibraryui.audiobooks;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

final class KeySetId {
    private final byte[] bytes;
    private final Source source;

    public enum Source {
        TRACK,
        KEY_ID;

        private static final EnumEntries<Source> entries = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Source> getEntries() {
            return entries;
        }
    }

    public KeySetId(byte[] bytes, Source source) {
        this.bytes = bytes;
        this.source = source;
    }

    public final byte[] getBytes() {
        return this.bytes;
    }

    public final Source getSource() {
        return this.source;
    }
}
