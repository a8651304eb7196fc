/*
 * Timer task that, on each tick, posts a Runnable to SCSUtil's main looper handler, so the view
 * checks run there rather than on the Timer's own thread.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;

import java.util.TimerTask;

public final class SCSViewabilityManager$2 extends TimerTask {
    public final SCSViewabilityManager this$0;

    public SCSViewabilityManager$2(SCSViewabilityManager manager) {
        this.this$0 = manager;
    }

    @Override
    public final void run() {
        SCSUtil.getMainLooperHandler().post(new SCSViewabilityManager$2$1(this));
    }
}
