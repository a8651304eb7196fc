/*
 * Wraps single download attempts, made by a factory with a timeout, and restarts them after a
 * delay when a status is retryable. It listens to each attempt itself and forwards to its own
 * listener only progress, final success or final failure. DownloadRetry decides, from the bytes
 * received so far, whether to retry and how long to wait.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Mutable;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.networking.DownloadRetry;

public class RetryingFileDownload implements IFileDownload, FileDownloadListener {
    private IFileDownload mFileDownload;
    private DownloadRetry mDownloadRetry;
    private final TimeoutFileDownloadFactory mDownloadFactory;
    private final RunnableQueue mDelayedRetryQueue;
    private long mBytesReceived;
    /**
     * Progress is forwarded only when it rises above the highest value already sent. If attempt
     * one reaches 500 bytes and attempt two reports 200 and then 600, only 600 is sent after the
     * first 500.
     */
    private long mHighestNotifiedReceivedBytes = 0;
    private FileDownloadListener mFileDownloadListener;
    private volatile boolean mCancelled;

    public RetryingFileDownload(TimeoutFileDownloadFactory downloadFactory, RunnableQueue delayedRetryQueue) {
        mDownloadFactory = downloadFactory;
        mDelayedRetryQueue = delayedRetryQueue;
    }

    public void cancel() {
        mCancelled = true;
        if (mFileDownload != null) { mFileDownload.cancel(); }
    }

    public void onStart(IFileDownload fileDownload) { }

    @Override
    public void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes) {
        // The latest attempt's count, reset by start, picks which shouldRetry overload is used.
        mBytesReceived = downloadedBytes;
        if (mHighestNotifiedReceivedBytes < downloadedBytes) {
            mHighestNotifiedReceivedBytes = downloadedBytes;
            if (mFileDownloadListener != null) { mFileDownloadListener.onDownloadProgress(this, downloadedBytes, totalBytes); }
        }
    }

    @Override
    public void onFailedDownload(IFileDownload fileDownload, int statusCode, Exception e) {
        // A failure that still carries a 2xx status is retried as well.
        boolean succeed = (statusCode / 100) == 2;
        if (DownloadRetry.isRetryableFailureHTTPStatus(statusCode) || succeed) { retryDownloadWithStatusCode(statusCode, e); }
        else { mFileDownloadListener.onFailedDownload(this, statusCode, e); }
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload fileDownload, String downloadedPath, int statusCode) {
        // A success callback with a retryable status is treated as a failure and retried.
        if (DownloadRetry.isRetryableFailureHTTPStatus(statusCode)) { retryDownloadWithStatusCode(statusCode, null); }
        else if (mFileDownloadListener != null) { mFileDownloadListener.onSucceedDownloadToPath(this, downloadedPath, statusCode); }
    }

    private void retryDownloadWithStatusCode(int statusCode, Exception e) {
        if (mDownloadRetry == null) { mDownloadRetry = new DownloadRetry(); }
        Mutable waitTimeInSeconds = new Mutable<>(0.0f);

        boolean shouldRetry;
        if (mBytesReceived > 0) { shouldRetry = mDownloadRetry.shouldRetry(mBytesReceived, waitTimeInSeconds); }
        else { shouldRetry = mDownloadRetry.shouldRetry(waitTimeInSeconds); }
        // The wait is given in seconds as a float: 1.5 becomes 1500 ms.
        long waitTimeInMillis = (long) ((float) waitTimeInSeconds.getValue() * 1000.0f);
        if (shouldRetry) {
            mDelayedRetryQueue.postDelayed(waitTimeInMillis,() -> {
                // A cancel during the delay stops the restart.
                if (!mCancelled) { start(mFileDownloadListener); }
            });
        } else {
            if (mFileDownloadListener != null) { mFileDownloadListener.onFailedDownload(this, statusCode, e); }
        }
    }

    public void start(FileDownloadListener fileDownloadListener) {
        mBytesReceived = 0;
        mCancelled = false;
        // mDownloadRetry is created only on the first retry, so its null state marks the first
        // attempt.
        boolean isFirstTry = (mDownloadRetry == null);
        mFileDownloadListener = fileDownloadListener;
        // The first attempt uses a shorter timeout than the retries.
        mFileDownload = mDownloadFactory.getFileDownload(isFirstTry ? 5 : 60);
        mFileDownload.start(this);
    }

    interface TimeoutFileDownloadFactory {
        IFileDownload getFileDownload(int timeoutSeconds);
    }

}
