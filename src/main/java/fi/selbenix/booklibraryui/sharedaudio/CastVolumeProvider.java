/*
 * Bridges a media3 Player's device volume to a session volume provider with absolute control. The
 * constructor takes the maximum from the player's device info and the starting level from the
 * player. It then registers a listener that mirrors later device volume changes into the provider.
 * Session volume requests flow the other way, becoming increase, decrease or set calls on the
 * player. The listener stays on the player until release is called, so the owner must call release
 * when it drops the provider.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import androidx.media.VolumeProviderCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import java.util.List;

public final class CastVolumeProvider extends VolumeProviderCompat {
    /**
     * The player whose device volume is read and written. The listener is also registered on it
     * and removed from it.
     */
    private final Player castPlayer;
    /**
     * Kept as a field so that release removes the same listener instance the constructor added.
     */
    private final Player.Listener playerListener;

    public CastVolumeProvider(Player castPlayer) {
        // Absolute control lets the session both step and set the volume. The maximum and the
        // starting level are read only once here; later levels arrive through the listener.
        super(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, castPlayer.getDeviceInfo().maxVolume, castPlayer.getDeviceVolume());
        this.castPlayer = castPlayer;
        // Only the device-volume callback does any work; every other callback has an empty body.
        this.playerListener = new Player.Listener() {

            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
            }

            public void onAudioSessionIdChanged(int audioSessionId) {
            }

            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            }

            @Deprecated
            public void onCues(List cues) {
            }

            public void onCues(CueGroup cueGroup) {
            }

            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            }

            // Copies the new level into the provider so the session sees volume changes made on
            // the cast device itself. The muted flag is not passed on.
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                CastVolumeProvider.this.setCurrentVolume(volume);
            }

            public void onEvents(Player player, Player.Events events) {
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

            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            }

            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            }

            public void onMetadata(Metadata metadata) {
            }

            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            }

            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            public void onPlaybackStateChanged(int playbackState) {
            }

            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            public void onPlayerError(PlaybackException error) {
            }

            public void onPlayerErrorChanged(PlaybackException error) {
            }

            @Deprecated
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
            }

            @Deprecated
            public void onPositionDiscontinuity(int reason) {
            }

            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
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

            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
            }

            public void onTracksChanged(Tracks tracks) {
            }

            public void onVideoSizeChanged(VideoSize videoSize) {
            }

            @Override
            public void onVolumeChanged(float volume) {
            }
        };
        castPlayer.addListener(this.playerListener);
    }

    @Override
    public void onAdjustVolume(int direction) {
        // The sign of direction picks the action: positive raises the volume, negative lowers it
        // and zero does nothing. Both calls pass no volume flags.
        if (direction > 0) {
            this.castPlayer.increaseDeviceVolume(0);
        } else if (direction < 0) {
            this.castPlayer.decreaseDeviceVolume(0);
        }
    }

    @Override
    public void onSetVolumeTo(int volume) {
        // Passes the requested absolute level straight to the player with no flags. The provider's
        // own current volume is not set here; it follows only through the listener.
        this.castPlayer.setDeviceVolume(volume, 0);
    }

    public final void release() {
        // Without this call the listener stays on the cast player and keeps updating this provider
        // after it has been dropped.
        this.castPlayer.removeListener(this.playerListener);
    }
}
