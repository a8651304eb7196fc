/*
 * Holds string key constants for a Guid, audio start info and metadata.
 */
package fi.selbenix.booklibraryui.audiobooks;

public final class AudiobookKt {
    public static final String KEY_AUDIOBOOK_PLAYER_ACTIVITY_INTENT_GUID = "guid";
    public static final String KEY_AUDIO_START_INFO = "audio_start_info_key";
    public static final String KEY_METADATA = "metadata";
}
