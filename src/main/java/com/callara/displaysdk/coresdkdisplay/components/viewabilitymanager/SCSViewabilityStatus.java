/*
 * Holds one viewability measurement (viewable flag, visible fraction, visible rect) and compares
 * by value, so the manager can skip reports that repeat the last one.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import android.graphics.Rect;

import java.util.Arrays;

public final class SCSViewabilityStatus {
    public final double percentage;
    public final Rect relativeVisibleBounds;
    public final boolean viewable;

    public SCSViewabilityStatus(boolean viewable, double percentage, Rect rect) {
        this.viewable = viewable;
        this.percentage = percentage;
        // Copies the rect so that later changes to the caller's Rect do not alter this status.
        this.relativeVisibleBounds = new Rect(rect);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SCSViewabilityStatus)) {
            return false;
        }
        SCSViewabilityStatus other = (SCSViewabilityStatus) obj;
        // Double.compare treats NaN as equal to NaN, so a NaN percentage still matches a previous
        // NaN.
        return this.viewable == other.viewable && Double.compare(other.percentage, this.percentage) == 0 && this.relativeVisibleBounds.equals(other.relativeVisibleBounds);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.viewable), Double.valueOf(this.percentage), this.relativeVisibleBounds});
    }
}
