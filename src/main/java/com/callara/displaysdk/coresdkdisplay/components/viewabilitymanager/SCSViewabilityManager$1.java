/*
 * Runnable that, when run, makes the manager it was built with recompute and report its
 * viewability status.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

public final class SCSViewabilityManager$1 implements Runnable {
    public final SCSViewabilityManager this$0;

    public SCSViewabilityManager$1(SCSViewabilityManager manager) {
        this.this$0 = manager;
    }

    @Override
    public final void run() {
        this.this$0.viewabilityStatusUpdate();
    }
}
