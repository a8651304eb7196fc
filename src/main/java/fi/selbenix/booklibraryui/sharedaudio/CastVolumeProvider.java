package fi.selbenix.booklibraryui.sharedaudio;

import java.util.List;

import unnamed.abd;
import unnamed.g90;
import unnamed.ga3;
import unnamed.h77;
import unnamed.hw6;
import unnamed.hx8;
import unnamed.ix8;
import unnamed.jx8;
import unnamed.kkc;
import unnamed.kx8;
import unnamed.lw8;
import unnamed.lx8;
import unnamed.ro2;
import unnamed.rw8;
import unnamed.uw6;
import unnamed.wkc;
import unnamed.xgc;
import unnamed.y3d;

/**
 * Mirrors the cast player's device volume and sends volume requests from the session back to that
 * player.
 */
public final class CastVolumeProvider extends abd {
    private final lx8 castPlayer;
    private final jx8 playerListener;

    public CastVolumeProvider(lx8 castPlayer) {
        super(null, 2, castPlayer.getDeviceInfo().c, castPlayer.getDeviceVolume());
        this.castPlayer = castPlayer;
        // Only onDeviceVolumeChanged acts; every other callback is an empty stub. The muted flag
        // is ignored, so muting alone does not change the reported volume.
        this.playerListener = new jx8() {

            public void onAudioAttributesChanged(g90 g90) {
            }

            public void onAudioSessionIdChanged(int i) {
            }

            public void onAvailableCommandsChanged(hx8 hx8) {
            }

            @Deprecated
            public void onCues(List list) {
            }

            public void onCues(ro2 ro2) {
            }

            public void onDeviceInfoChanged(ga3 ga3) {
            }

            public void onDeviceVolumeChanged(int volume, boolean muted) {
                CastVolumeProvider.this.setCurrentVolume(volume);
            }

            public void onEvents(lx8 player, ix8 ix8) {
            }

            public void onIsLoadingChanged(boolean isLoading) {
            }

            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Deprecated
            public void onLoadingChanged(boolean isLoading) {
            }

            public void onMaxSeekToPreviousPositionChanged(long currentMaxSeekToPreviousPositionMs) {
            }

            public void onMediaItemTransition(hw6 hw6, int reason) {
            }

            public void onMediaMetadataChanged(uw6 mediaMetadata) {
            }

            public void onMetadata(h77 metadata) {
            }

            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            }

            public void onPlaybackParametersChanged(rw8 playbackParameters) {
            }

            public void onPlaybackStateChanged(int playbackState) {
            }

            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            public void onPlayerError(lw8 error) {
            }

            public void onPlayerErrorChanged(lw8 error) {
            }

            @Deprecated
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            public void onPlaylistMetadataChanged(uw6 mediaMetadata) {
            }

            @Deprecated
            public void onPositionDiscontinuity(int reason) {
            }

            public void onPositionDiscontinuity(kx8 oldPosition, kx8 newPosition, int reason) {
            }

            public void onRenderedFirstFrame() {
            }

            public void onRepeatModeChanged(int repeatMode) {
            }

            public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
            }

            public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
            }

            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            }

            public void onSurfaceSizeChanged(int width, int height) {
            }

            public void onTimelineChanged(xgc timeline, int reason) {
            }

            public void onTrackSelectionParametersChanged(kkc kkc) {
            }

            public void onTracksChanged(wkc tracks) {
            }

            public void onVideoSizeChanged(y3d videoSize) {
            }

            @Override
            public void onVolumeChanged(float volume) {
            }
        };
        // The listener is added here and removed only by release(). Until then the player keeps a
        // reference to this provider.
        castPlayer.addListener(this.playerListener);
    }

    @Override
    public void onAdjustVolume(int direction) {
        if (direction > 0) {
            this.castPlayer.increaseDeviceVolume(0);
        } else if (direction < 0) {
            this.castPlayer.decreaseDeviceVolume(0);
        }
    }

    @Override
    public void onSetVolumeTo(int volume) {
        // The requested volume is forwarded unchanged, with no clamping here.
        this.castPlayer.setDeviceVolume(volume, 0);
    }

    /**
     * Pairs with the addListener call in the constructor. Call it before dropping this provider.
     */
    public final void release() {
        this.castPlayer.removeListener(this.playerListener);
    }
}
