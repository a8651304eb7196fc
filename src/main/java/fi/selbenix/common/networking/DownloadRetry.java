package fi.selbenix.common.networking;

import fi.selbenix.common.Mutable;

/**
 * Decides whether a failed download is tried again, and after how long: up to MAX_RETRIES times in
 * a row, waiting 1, 2, 4 ... seconds. A retry that received more bytes than the one before has made
 * progress, so the count starts again.
 */
public class DownloadRetry {
    private static final int MAX_RETRIES = 5;

    private int mRetries = 0;
    private long mMostBytesReceived = 0;

    /** No status (the request failed before a response), a timeout, throttling or a server error. */
    public static boolean isRetryableFailureHTTPStatus(int statusCode) {
        return statusCode <= 0 || statusCode == 408 || statusCode == 429 || statusCode / 100 == 5;
    }

    public boolean shouldRetry(Mutable<Float> waitTimeInSeconds) {
        if (mRetries >= MAX_RETRIES) {
            return false;
        }
        waitTimeInSeconds.setValue((float) (1 << mRetries));
        mRetries++;
        return true;
    }

    public boolean shouldRetry(long bytesReceived, Mutable<Float> waitTimeInSeconds) {
        if (bytesReceived > mMostBytesReceived) {
            mMostBytesReceived = bytesReceived;
            mRetries = 0;
        }
        return shouldRetry(waitTimeInSeconds);
    }
}
