/*
 * Implements BaseAudioPlayer with no playback. isPlaying reports a flag that nothing in the class
 * sets, so it stays false. pause, stop and togglePlay only log a debug message.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer;
import fi.selbenix.common.Log;

public final class DummyAudioPlayer implements BaseAudioPlayer {
    /**
     * Never assigned, so it keeps its default of false.
     */
    private boolean isPlaying;

    @Override // fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
    public boolean isPlaying() {
        return this.isPlaying;
    }

    @Override // fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
    public void pause() {
        // All three methods log the same text, so the log cannot show which call was made.
        Log.debug(new Log.LogMessage() {
            @Override // fi.selbenix.common.Log.LogMessage
            public final String message() {
                return "No functionality in the dummy player.";
            }
        });
    }

    @Override // fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
    public void stop() {
        Log.debug(new Log.LogMessage() {
            @Override // fi.selbenix.common.Log.LogMessage
            public final String message() {
                return "No functionality in the dummy player.";
            }
        });
    }

    @Override // fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
    public void togglePlay() {
        Log.debug(new Log.LogMessage() {
            @Override // fi.selbenix.common.Log.LogMessage
            public final String message() {
                return "No functionality in the dummy player.";
            }
        });
    }
}
