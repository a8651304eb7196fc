/*
 * Holds one public key string for the playback speed preference.
 */
package fi.selbenix.booklibraryui.audiobooks;

public final class AudiobookPlayerKt {
    public static final String PREFS_KEY_PLAYBACK_SPEED = "RichieAudiobooksPlaybackSpeed";
}
