/*
 * Runnable posted by the timer task to a handler; running it makes the outer manager recompute its
 * viewability status.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

public final class SCSViewabilityManager$2$1 implements Runnable {
    public final SCSViewabilityManager$2 this$1;

    public SCSViewabilityManager$2$1(SCSViewabilityManager$2 timerTask) {
        this.this$1 = timerTask;
    }

    @Override
    public final void run() {
        this.this$1.this$0.viewabilityStatusUpdate();
    }
}
