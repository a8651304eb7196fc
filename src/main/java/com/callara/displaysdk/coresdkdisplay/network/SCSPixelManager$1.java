/*
 * Broadcast receiver that the pixel manager registers for connectivity changes; any broadcast it
 * receives makes the manager retry its queued pixels.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SCSPixelManager$1 extends BroadcastReceiver {
    public final SCSPixelManager this$0;

    public SCSPixelManager$1(SCSPixelManager manager) {
        this.this$0 = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.this$0.processStoredRequests();
    }
}
