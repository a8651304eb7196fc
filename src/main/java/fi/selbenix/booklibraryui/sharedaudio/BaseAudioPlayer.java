/*
 * Minimal control surface for a player: query playing state, pause, stop and toggle.
 */
package fi.selbenix.booklibraryui.sharedaudio;

public interface BaseAudioPlayer {
    boolean isPlaying();

    void pause();

    void stop();

    void togglePlay();
}
