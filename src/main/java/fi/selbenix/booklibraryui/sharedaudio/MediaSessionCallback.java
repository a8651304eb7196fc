/*
 * Adapts media session callbacks into UserAction values published on one shared flow, so playback
 * logic collects a single stream instead of overriding each callback. Actions without data reuse
 * singleton instances. Seek, queue skip, custom action and repeat mode carry their arguments, and
 * the repeat mode int is converted to RepeatMode first.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import fi.selbenix.booklibraryui.audiobooks.RepeatMode;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    /**
     * No replay and a buffer of ten that drops the oldest, so tryEmit never suspends the session
     * caller; actions sent with no collector are discarded, and when a slow collector leaves ten
     * pending the oldest is dropped.
     */
    private final MutableSharedFlow<UserAction> _userInteractionFunnel =
            SharedFlowKt.MutableSharedFlow(0, 10, BufferOverflow.DROP_OLDEST);
    private final SharedFlow<UserAction> userInteractionFunnel =
            FlowKt.asSharedFlow(_userInteractionFunnel);

    public final SharedFlow<UserAction> getUserInteractionFunnel() {
        return userInteractionFunnel;
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        _userInteractionFunnel.tryEmit(new UserAction.CustomAction(action, extras));
    }

    @Override
    public void onFastForward() {
        _userInteractionFunnel.tryEmit(UserAction.FastForward.INSTANCE);
    }

    @Override
    public void onPause() {
        _userInteractionFunnel.tryEmit(UserAction.Pause.INSTANCE);
    }

    @Override
    public void onPlay() {
        _userInteractionFunnel.tryEmit(UserAction.Play.INSTANCE);
    }

    @Override
    public void onRewind() {
        _userInteractionFunnel.tryEmit(UserAction.Rewind.INSTANCE);
    }

    @Override
    public void onSeekTo(long value) {
        // The position is forwarded unchanged, with no clamping to the media duration.
        _userInteractionFunnel.tryEmit(new UserAction.SeekTo(value));
    }

    @Override
    public void onSetRepeatMode(int repeatMode) {
        // Conversion happens here, so collectors only see RepeatMode values and never the raw
        // session int.
        _userInteractionFunnel.tryEmit(new UserAction.SetRepeatMode(RepeatMode.Companion.fromMediaInt(repeatMode)));
    }

    @Override
    public void onSkipToNext() {
        _userInteractionFunnel.tryEmit(UserAction.SkipToNext.INSTANCE);
    }

    @Override
    public void onSkipToPrevious() {
        _userInteractionFunnel.tryEmit(UserAction.SkipToPrevious.INSTANCE);
    }

    @Override
    public void onSkipToQueueItem(long id) {
        _userInteractionFunnel.tryEmit(new UserAction.SkipToQueueItem(id));
    }

    @Override
    public void onStop() {
        _userInteractionFunnel.tryEmit(UserAction.Stop.INSTANCE);
    }
}
