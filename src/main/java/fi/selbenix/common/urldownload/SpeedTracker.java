/*
 * Estimates transfer speed in bytes per second from a sliding window of cumulative byte counts,
 * stamped with elapsed real time. A sample is discarded if it arrives too soon after the previous
 * one, is out of order, or has a smaller count. Kept samples older than the window, measured from
 * the newest, are pruned. The speed is the byte difference between the oldest and newest kept
 * samples divided by the seconds between them.
 */
package fi.selbenix.common.urldownload;

import android.os.SystemClock;

import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.List;

public class SpeedTracker {

    public class DataPoint {
        private long mByteValue;
        private long mTimestampMillis;

        private DataPoint(long timestampMillis, long byteValue) {
            if (timestampMillis <= 0) {
                throw new IllegalArgumentException("Timestamp must be positive");
            }
            if (byteValue < 0) {
                throw new IllegalArgumentException("Byte value must be non-negative");
            }
            this.mTimestampMillis = timestampMillis;
            this.mByteValue = byteValue;
        }

        public long getByteValue() {
            return this.mByteValue;
        }

        public long getTimestamp() {
            return this.mTimestampMillis;
        }
    }
    private static final double TIMESTAMP_TO_SECONDS = 1000.0d;
    /**
     * Both settings are in seconds, while timestamps are in milliseconds and are divided by
     * TIMESTAMP_TO_SECONDS before any comparison.
     */
    private double mMinimumTimeDelta = 0.1d;
    private List<DataPoint> mDataPoints = new ArrayList<>();
    private double mTimeWindowDuration = 2.0d;

    private void addCurrentByteCount(long bytes, long ts) {
        DataPoint lastPoint = null;
        if (this.mDataPoints.size() > 0) {
            lastPoint = this.mDataPoints.get(this.mDataPoints.size() - 1);
        }
        // With the default 0.1 s, a sample taken 50 ms after the last one gives 0.05 < 0.1 and is
        // dropped.
        if (lastPoint != null && ((double) (ts - lastPoint.getTimestamp())) / TIMESTAMP_TO_SECONDS < this.mMinimumTimeDelta) {
            return;
        }
        if (lastPoint != null && ts < lastPoint.getTimestamp()) {
            Log.error("Timestamp wasn't in ascending order");
            return;
        }
        if (lastPoint != null && bytes < lastPoint.getByteValue()) {
            Log.error("Byte count cannot decrease");
            return;
        }
        this.mDataPoints.add(new DataPoint(ts, bytes));
        // Drop the leading points that fall outside the time window
        List<DataPoint> removables = new ArrayList<>();
        // Points are stored in time order, so the scan stops at the first one inside the window.
        // With a 2 s window and the newest sample at 5000, a point at 2500 (2.5 s old) is removed,
        // and one at 3200 (1.8 s old) ends the loop.
        for (DataPoint point : this.mDataPoints) {
            if (((double) (ts - point.getTimestamp())) / TIMESTAMP_TO_SECONDS > this.mTimeWindowDuration) {
                removables.add(point);
            } else {
                this.mDataPoints.removeAll(removables);
                return;
            }
        }
        this.mDataPoints.removeAll(removables);
    }

    public void addCurrentByteCount(long bytes) {
        addCurrentByteCount(bytes, SystemClock.elapsedRealtime());
    }

    public double getCurrentSpeed() {
        // Fewer than two samples give no interval, so the speed reads as zero.
        if (this.mDataPoints.size() < 2) {
            return 0.0d;
        }
        DataPoint firstPoint = this.mDataPoints.get(0);
        DataPoint lastPoint = this.mDataPoints.get(this.mDataPoints.size() - 1);
        double duration = (double) (lastPoint.getTimestamp() - firstPoint.getTimestamp());
        if (duration < 0.0d) {
            Log.warn("Suspicious speed duration " + duration);
            return 0.0d;
        }
        double byteDelta = (double) (lastPoint.getByteValue() - firstPoint.getByteValue());
        if (byteDelta < 0.0d) {
            Log.warn("Suspicious byte delta " + byteDelta);
            return 0.0d;
        }
        // For example, 1000 bytes and then 51000 bytes, 2000 ms apart, give 50000 / 2.0 = 25000
        // bytes per second.
        return byteDelta / (duration / TIMESTAMP_TO_SECONDS);
    }

    public void reset() {
        this.mDataPoints.clear();
    }

    public void setMinimumTimeDelta(double minDelta) {
        this.mMinimumTimeDelta = minDelta;
    }

    public void setTimeWindowDuration(double value) {
        this.mTimeWindowDuration = value;
    }
}
