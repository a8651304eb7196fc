/*
 * A timer task that reads the manager's current viewability status on each run and advances every
 * pending viewability event's progression. It drops each progression for which
 * updateViewabilityStatusForEvent returns true. It reads and writes the manager's
 * viewabilityEvents and previousTimestamp while holding the manager's lock.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEventManagerImpl;

import java.util.ArrayList;
import java.util.TimerTask;

public final class SCSViewabilityTrackingEventManager$1 extends TimerTask {
    public final SASViewabilityTrackingEventManagerImpl this$0;

    public SCSViewabilityTrackingEventManager$1(SASViewabilityTrackingEventManagerImpl manager) {
        this.this$0 = manager;
    }

    @Override
    public final void run() {
        SCSViewabilityStatus status = this.this$0.currentViewabilityStatus;
        if (status == null) {
            return;
        }
        boolean viewable = status.viewable;
        double percentage = status.percentage;
        synchronized (this.this$0) {
            // A non-viewable status counts as 0% visible, whatever percentage it reports.
            double visiblePercentage = viewable ? percentage : 0.0;
            if (this.this$0.viewabilityEvents.size() > 0) {
                long timestamp = System.currentTimeMillis();
                // While previousTimestamp is still -1, delta is -1; otherwise it is the elapsed
                // time in milliseconds, e.g. runs at 1000 and 1250 give 250.
                long delta = this.this$0.previousTimestamp == -1 ? -1 : timestamp - this.this$0.previousTimestamp;
                this.this$0.previousTimestamp = timestamp;
                ArrayList progressions = new ArrayList();
                for (SCSViewabilityTrackingEventManager$EventProgression next : this.this$0.viewabilityEvents) {
                    if (this.this$0.updateViewabilityStatusForEvent(next, visiblePercentage, delta)) {
                        progressions.add(next);
                    }
                }
                // Finished progressions are gathered first and removed after the loop, so the list
                // is not changed while it is being iterated.
                this.this$0.viewabilityEvents.removeAll(progressions);
            }
        }
    }
}
