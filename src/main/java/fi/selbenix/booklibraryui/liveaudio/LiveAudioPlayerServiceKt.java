/*
 * Defines two string keys, one for an audio metadata extra and one for a miniplayer title metadata
 * entry.
 */
package fi.selbenix.booklibraryui.liveaudio;

public final class LiveAudioPlayerServiceKt {
    public static final String KEY_EXTRA_AUDIO_METADATA = "extra_audio_metadata";
    public static final String KEY_METADATA_MINIPLAYER_TITLE = "metadata_miniplayer_title";
}
