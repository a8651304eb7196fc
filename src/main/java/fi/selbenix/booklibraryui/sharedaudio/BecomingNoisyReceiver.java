/*
 * Broadcast receiver for the system's audio-becoming-noisy intent that republishes each delivery
 * as a Unit on didReceiveBroadcast, ignoring the intent's contents. The owner pairs register and
 * unregister, and the isRegistered flag makes a repeated call of either a no-op.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import kotlin.Unit;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class BecomingNoisyReceiver extends BroadcastReceiver {
    private boolean isRegistered;
    private final Context context;
    /**
     * Buffer of ten that drops the oldest, with no replay, so onReceive never blocks and
     * broadcasts that arrive with no collector are lost.
     */
    private final MutableSharedFlow<Unit> _didReceiveBroadcast = SharedFlowKt.MutableSharedFlow(
            0,
            10,
            BufferOverflow.DROP_OLDEST
    );
    private final SharedFlow<Unit> didReceiveBroadcast = FlowKt.asSharedFlow(_didReceiveBroadcast);

    public BecomingNoisyReceiver(Context context) {
        super();
        context.getClass();
        this.context = context;
    }

    public final SharedFlow<Unit> getDidReceiveBroadcast() {
        return didReceiveBroadcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        _didReceiveBroadcast.tryEmit(Unit.INSTANCE);
    }

    public final void register() {
        if (!isRegistered) {
            context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            isRegistered = true;
        }
    }

    public final void unregister() {
        // The guard matters because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }
    }
}
