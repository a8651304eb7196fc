/*
 * Holds one viewability event together with the time it has built up in currentDuration. Equality
 * depends on id alone, so progressions with the same id are equal and hash alike whatever their
 * event or duration.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent;

public final class SCSViewabilityTrackingEventManager$EventProgression {
    public long id;
    public SASViewabilityTrackingEvent event;
    public long currentDuration = 0;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SCSViewabilityTrackingEventManager$EventProgression)) {
            return false;
        }

        SCSViewabilityTrackingEventManager$EventProgression viewabilityTrackingEventProgression = (SCSViewabilityTrackingEventManager$EventProgression)obj;

        return this.id == viewabilityTrackingEventProgression.id;
    }

    @Override
    public final int hashCode() {
        // Folds the high 32 bits of id into the low 32 bits, the same mix Long.hashCode uses.
        return (int)(this.id ^ this.id >>> 32);
    }
}
