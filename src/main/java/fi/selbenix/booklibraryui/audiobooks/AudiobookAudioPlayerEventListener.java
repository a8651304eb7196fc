/*
 * Receives media3 Player.Listener callbacks and turns two of them into calls on the
 * AudiobookAudioPlayer it was built with; every other callback has an empty body, so those events
 * are ignored. Playback state changes drive buffering handling, state reporting and
 * end-of-playback handling. Player errors log the failure, release the current MediaPlayerWrapper
 * and record the last known position. They then clear the player's mediaPlayer subject and report
 * a permanent error to the player's listener. The class reads and writes the player's mediaPlayer
 * and playbackPositionOnError fields directly, so a change to how that player holds its wrapper
 * affects both callbacks here.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.support.v4.media.session.PlaybackStateCompat;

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
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoTimeoutException;

import fi.selbenix.booklibraryui.sharedaudio.MediaPlayerWrapper;
import fi.selbenix.common.Log;
import fi.selbenix.rxjava.subjects.SingleSubject;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AudiobookAudioPlayerEventListener implements Player.Listener {
    /**
     * The player that both handling callbacks act on; it is final, so every callback reaches the
     * same instance.
     */
    final AudiobookAudioPlayer player;

    public AudiobookAudioPlayerEventListener(AudiobookAudioPlayer player) {
        this.player = player;
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override // androidx.media3.common.Player.Listener
    @Deprecated
    public void onCues(List<Cue> cues) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onEvents(Player player, Player.Events events) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override // androidx.media3.common.Player.Listener
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMetadata(Metadata metadata) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerErrorChanged(PlaybackException playbackException) {
    }

    @Override // androidx.media3.common.Player.Listener
    @Deprecated
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override // androidx.media3.common.Player.Listener
    @Deprecated
    public void onPositionDiscontinuity(int reason) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onRenderedFirstFrame() {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTracksChanged(Tracks tracks) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override // androidx.media3.common.Player.Listener
    public void onVolumeChanged(float volume) {
    }

    public void onCues(CueGroup cueGroup) {
    }

    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    /**
     * Nested tests pick one branch per state. STATE_ENDED calls onPlaybackEnded, and STATE_IDLE is
     * only logged. STATE_BUFFERING and STATE_READY each set buffering and then send the state. Any
     * other value returns with no effect.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState != Player.STATE_IDLE) {
            if (playbackState != Player.STATE_BUFFERING) {
                if (playbackState != Player.STATE_READY) {
                    if (playbackState != Player.STATE_ENDED) {
                        return;
                    }
                    // Ending calls onPlaybackEnded alone; it neither changes buffering nor sends a
                    // state here.
                    this.player.onPlaybackEnded();
                    return;
                }
                // The subject is null after onPlayerError clears it, so the wrapper is read only
                // when the subject exists.
                MediaPlayerWrapper mediaPlayerWrapper = null;
                SingleSubject<MediaPlayerWrapper> subject = this.player.mediaPlayer;
                if (subject != null) {
                    mediaPlayerWrapper = subject.getValue();
                }
                if (mediaPlayerWrapper != null) {
                    mediaPlayerWrapper.isPlaying();
                }
                // For example, STATE_READY passes the idle and buffering tests and fails the ready
                // test, so it lands here with buffering turned off.
                this.player.handleBuffering(false);
                // In both the ready and buffering branches, handleBuffering runs before
                // sendPlaybackStateInfo.
                this.player.sendPlaybackStateInfo();
                return;
            }
            // STATE_BUFFERING fails the second test, so it reaches this branch and turns buffering
            // on.
            this.player.handleBuffering(true);
            this.player.sendPlaybackStateInfo();
            return;
        }
        // Idle sends no state and leaves buffering untouched; it is only logged at debug level.
        Log.debug(() -> "Player is idle");
    }

    /**
     * Steps run in a fixed order: log, skip release timeouts, read the state, release the wrapper,
     * store the position, drop the subject, then notify. The state is read while the wrapper is
     * still unreleased.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onPlayerError(PlaybackException error) {
        SingleSubject<MediaPlayerWrapper> subject;
        // Every error is logged first, including the release timeouts that return below.
        Log.error(error);
        // A timeout while releasing returns early: the error is logged, but the player is not
        // released and the listener is not told.
        if (error.getCause() instanceof ExoTimeoutException) {
            Throwable timeoutCause = error.getCause();
            // The cause is read again and cast with a null fallback, so the timeoutOperation check
            // cannot throw.
            ExoTimeoutException exoTimeoutException = timeoutCause instanceof ExoTimeoutException ? (ExoTimeoutException) timeoutCause : null;
            if (exoTimeoutException != null && exoTimeoutException.timeoutOperation == ExoTimeoutException.TIMEOUT_OPERATION_RELEASE) {
                return;
            }
        }
        // Null when the subject was already cleared, for example by an earlier error, or holds no
        // value; then no state read and no release are attempted.
        MediaPlayerWrapper mediaPlayerWrapper = (subject = this.player.mediaPlayer) == null ? null : subject.getValue();
        HashMap<String, String> details = null;
        AudiobookAudioPlayer.PlaybackStateInfo currentStateInfo = null;
        if (mediaPlayerWrapper != null) {
            // The state may not be readable from a failed player; report without it then.
            try {
                currentStateInfo = this.player.playbackStateInfo(mediaPlayerWrapper);
            } catch (Throwable stateError) {
                Log.warn(stateError);
                currentStateInfo = null;
            }
        }
        // Only the state becomes STATE_ERROR and the rest keep their current values; the result is
        // null when no state could be read.
        AudiobookAudioPlayer.PlaybackStateInfo errorStateInfo = currentStateInfo == null ? null : currentStateInfo.copy(currentStateInfo.getCurrentTocEntryIndex(), currentStateInfo.getPosition(), currentStateInfo.getDuration(), PlaybackStateCompat.STATE_ERROR, currentStateInfo.getSpeed(), currentStateInfo.getGuid());
        if (mediaPlayerWrapper != null) {
            // The release runs even when reading the state failed, so a player whose state could
            // not be read is still released.
            mediaPlayerWrapper.release(false);
        }
        // For example, an error state at position 1500 stores Integer 1500. With no state it
        // stores null, replacing any earlier value.
        this.player.playbackPositionOnError = errorStateInfo == null ? null : Integer.valueOf(errorStateInfo.getPosition());
        // After this, later state changes find no wrapper, and a second error skips both the state
        // read and the release.
        this.player.mediaPlayer = null;
        Throwable cause = error.getCause();
        AudiobookAudioPlayer.Listener audiobookAudioPlayerListener = this.player.getListener();
        // Without a listener, the player is still released and cleared; only the report is
        // skipped.
        if (audiobookAudioPlayerListener == null) {
            return;
        }
        // Only HTTP data source failures add details, a one-entry map under "Data spec" holding
        // the data spec's string form; any other cause sends null details.
        if (cause instanceof HttpDataSource.HttpDataSourceException) {
            HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException) cause;
            details = MapsKt.hashMapOf(new Pair<>("Data spec", httpDataSourceException.dataSpec.toString()));
        }
        // Reports the cause when there is one, otherwise the PlaybackException itself, tagged
        // ErrorSource.PLAYER with an error state that may be null.
        audiobookAudioPlayerListener.onPermanentPlayerError(cause == null ? error : cause, errorStateInfo, AudiobookAudioPlayer.ErrorSource.PLAYER, details);
    }
}
