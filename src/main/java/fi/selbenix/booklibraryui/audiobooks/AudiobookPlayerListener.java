/*
 * Adapts AudiobookPlayer.Listener callbacks into PlayerEventListener.State updates for a single
 * player. Only playback state changes and player invalidation are forwarded, and the other
 * callbacks do nothing. For a state change, state() reads the player's toc title, current entry,
 * metadata kind and Guid at call time and combines them with the state context carried in the
 * playback extras. It then picks a State subclass from that context and the playback state code.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public final class AudiobookPlayerListener implements AudiobookPlayer.Listener {
    private final AudiobookPlayer audiobookPlayer;
    private final PlayerEventListener playerEventListener;

    public AudiobookPlayerListener(AudiobookPlayer audiobookPlayer, PlayerEventListener playerEventListener) {
        this.audiobookPlayer = audiobookPlayer;
        this.playerEventListener = playerEventListener;
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
        // The info is rebuilt from the player's current toc and entry on each call, so the event
        // reflects the player as of this callback.
        this.playerEventListener.onPlaybackStateChanged(this.audiobookPlayer, state(playbackStateCompat));
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onPlayerInvalidated() {
        // Invalidation reports None with empty info and does not consult the player's toc or
        // metadata.
        this.playerEventListener.onPlaybackStateChanged(this.audiobookPlayer, new PlayerEventListener.State.None(PlayerEventListener.State.Info.Companion.getEmpty()));
    }

    /**
     * This callback and the ones below are no-ops, so metadata, toc, connection, error, position
     * and sleep timer updates never reach the PlayerEventListener.
     */
    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onTocEntry(TocEntry tocEntry) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onPresentationMetadataReceived(Toc toc) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onTocUpdated(Toc toc) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onConnectionUpdate(boolean connectionAvailable, PlaybackConnectionMonitor.ErrorReason errorReason) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onUserVisibleError(AudiobookPlayerError error) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onPositionStored(Position position) {
    }

    @Override // fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer.Listener
    public void onSleepTimerUpdated(Long remaining) {
    }

    private final PlayerEventListener.State state(PlaybackStateCompat playbackState) {
        Toc toc = this.audiobookPlayer.getToc$booklibraryui();
        AudiobookInfo tocInfo = toc != null ? toc.getInfo() : null;
        String title = tocInfo != null ? tocInfo.getTitle() : null;
        // A missing toc, toc info or title all collapse to an empty string, while the entry title
        // below stays nullable.
        if (title == null) {
            title = "";
        }
        TocEntry currentTocEntry = this.audiobookPlayer.getCurrentTocEntry$booklibraryui();
        String entryTitle = currentTocEntry != null ? currentTocEntry.getTitle() : null;
        AudiobookPlayerStateContext audiobookPlayerStateContext = null;
        // A null playback state leaves the context null, and since every code check below needs a
        // non-null code, it ends in Unknown.
        Bundle bundle = playbackState != null ? playbackState.getExtras() : null;
        if (bundle != null) {
            Parcelable parcelable;
            // From API 33 the typed getParcelable overload is used; older versions read untyped
            // and keep the value only if it is an AudiobookPlayerStateContext, so a wrong type
            // gives null instead of a ClassCastException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcelable = bundle.getParcelable(AudiobookPlayerServiceKt.KEY_STATE_CONTEXT, AudiobookPlayerStateContext.class);
            } else {
                Parcelable untypedParcelable = bundle.getParcelable(AudiobookPlayerServiceKt.KEY_STATE_CONTEXT);
                parcelable = untypedParcelable instanceof AudiobookPlayerStateContext ? untypedParcelable : null;
            }
            audiobookPlayerStateContext = (AudiobookPlayerStateContext) parcelable;
        }
        // The current entry is fetched a second time here to supply its Guid.
        TocEntry latestTocEntry = this.audiobookPlayer.getCurrentTocEntry$booklibraryui();
        // The boolean is true only when the player's metadata is PlaybackMetadata.PerTrack.
        PlayerEventListener.State.Info info = new PlayerEventListener.State.Info(title, entryTitle, audiobookPlayerStateContext, this.audiobookPlayer.getMetadata$booklibraryui() instanceof PlaybackMetadata.PerTrack, this.audiobookPlayer.getGuid(), latestTocEntry != null ? latestTocEntry.getGuid() : null);
        if (audiobookPlayerStateContext != null) {
            // Ordinals 0, 1 and 3 are TRACK_WILL_CHANGE, TRACK_DID_COMPLETE and
            // BOOK_WILL_COMPLETE, and they force Stopped whatever the playback code is; for
            // example, STATE_PLAYING with TRACK_DID_COMPLETE still yields Stopped.
            // TRACK_DID_CHANGE and BOOK_DID_COMPLETE fall through to the code checks. Reordering
            // the enum changes this mapping.
            int ordinal = audiobookPlayerStateContext.ordinal();
            if (ordinal == 0 || ordinal == 1 || ordinal == 3) {
                return new PlayerEventListener.State.Stopped(info);
            }
        }
        Integer stateCode = playbackState != null ? Integer.valueOf(playbackState.getState()) : null;
        if (stateCode != null && stateCode.intValue() == PlaybackStateCompat.STATE_PLAYING) {
            return new PlayerEventListener.State.Playing(info);
        }
        if (stateCode != null && stateCode.intValue() == PlaybackStateCompat.STATE_PAUSED) {
            return new PlayerEventListener.State.Paused(info);
        }
        if (stateCode != null && stateCode.intValue() == PlaybackStateCompat.STATE_STOPPED) {
            return new PlayerEventListener.State.Stopped(info);
        }
        if (stateCode != null && stateCode.intValue() == PlaybackStateCompat.STATE_NONE) {
            return new PlayerEventListener.State.None(info);
        }
        if (stateCode != null && stateCode.intValue() == PlaybackStateCompat.STATE_BUFFERING) {
            return new PlayerEventListener.State.Buffering(info);
        }
        // STATE_ERROR is reported as Stopped, with no distinct error state.
        if (stateCode != null && stateCode.intValue() == PlaybackStateCompat.STATE_ERROR) {
            return new PlayerEventListener.State.Stopped(info);
        }
        // Any other code, such as STATE_CONNECTING or the skipping states, ends here.
        return new PlayerEventListener.State.Unknown(info);
    }
}
