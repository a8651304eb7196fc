/*
 * Switches a media session between local playback and remote volume control whenever the cast
 * player changes. With a cast player, it drops local audio focus, stops listening for
 * becoming-noisy events and installs a volume provider bound to that player. With null, it returns
 * the session to local music-stream playback.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media3.common.Player;

import fi.selbenix.common.audio.AudioPlayerFocusManager;

public final class CastPlaybackRouter {
    private CastVolumeProvider castVolumeProvider;
    private final AudioPlayerFocusManager audioFocusManager;
    private final BecomingNoisyReceiver becomingNoisyReceiver;
    private final MediaSessionCompat mediaSession;

    public CastPlaybackRouter(MediaSessionCompat mediaSession, AudioPlayerFocusManager audioFocusManager, BecomingNoisyReceiver becomingNoisyReceiver) {
        this.mediaSession = mediaSession;
        this.audioFocusManager = audioFocusManager;
        this.becomingNoisyReceiver = becomingNoisyReceiver;
    }

    /**
     * Detaches the current provider from its cast player and forgets it; when there is no
     * provider, only the null assignment runs.
     */
    private final void releaseVolumeProvider() {
        CastVolumeProvider castVolumeProvider = this.castVolumeProvider;
        if (castVolumeProvider != null) {
            castVolumeProvider.release();
        }
        this.castVolumeProvider = null;
    }

    public final void onCastPlayerChanged(Player castPlayer) {
        // This runs first on every change, so switching straight from one cast player to another
        // never leaves two providers attached.
        releaseVolumeProvider();
        if (castPlayer != null) {
            this.audioFocusManager.abandonAudioFocus();
            this.becomingNoisyReceiver.unregister();
            CastVolumeProvider volumeProvider = new CastVolumeProvider(castPlayer);
            this.castVolumeProvider = volumeProvider;
            this.mediaSession.setPlaybackToRemote(volumeProvider);
            return;
        }
        this.mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
    }

    public final void release() {
        releaseVolumeProvider();
    }
}
