package fi.selbenix.booklibraryui.sharedaudio;

import android.media.AudioAttributes;
import android.media.VolumeProvider;

import fi.selbenix.common.audio.AudioPlayerFocusManager;

import unnamed.l27;
import unnamed.lx8;

public final class CastPlaybackRouter {
    private CastVolumeProvider castVolumeProvider;
    private final AudioPlayerFocusManager audioFocusManager;
    private final BecomingNoisyReceiver becomingNoisyReceiver;
    private final l27 mediaSession;

    public CastPlaybackRouter(l27 mediaSession, AudioPlayerFocusManager audioFocusManager, BecomingNoisyReceiver becomingNoisyReceiver) {
        this.mediaSession = mediaSession;
        this.audioFocusManager = audioFocusManager;
        this.becomingNoisyReceiver = becomingNoisyReceiver;
    }

    /**
     * Removes the provider's listener before dropping the reference, so an old cast player stops
     * pushing volume updates.
     */
    private final void releaseVolumeProvider() {
        CastVolumeProvider castVolumeProvider = this.castVolumeProvider;
        if (castVolumeProvider != null) {
            castVolumeProvider.release();
        }
        this.castVolumeProvider = null;
    }

    /**
     * The previous provider is always released first, so switching players never leaves two
     * listeners. A non-null player gives up local audio focus and the noisy receiver, then routes
     * session volume remotely. Null switches back to local playback.
     */
    public final void onCastPlayerChanged(lx8 castPlayer) {
        releaseVolumeProvider();
        if (castPlayer != null) {
            this.audioFocusManager.abandonAudioFocus();
            this.becomingNoisyReceiver.unregister();
            CastVolumeProvider volumeProvider = new CastVolumeProvider(castPlayer);
            this.castVolumeProvider = volumeProvider;
            this.mediaSession.a.a.setPlaybackToRemote((VolumeProvider) volumeProvider.getVolumeProvider());
            return;
        }
        // Stream type 3 is the music stream
        this.mediaSession.a.a.setPlaybackToLocal(new AudioAttributes.Builder().setLegacyStreamType(3).build());
    }

    /**
     * The field is nulled, so a second call does nothing more.
     */
    public final void release() {
        releaseVolumeProvider();
    }
}
