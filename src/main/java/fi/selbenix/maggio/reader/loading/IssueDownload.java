/*
 * Downloads an issue file to disk through a shared URL download queue, checking the HTTP response
 * against a required content length and supporting resumed transfers. The constructor builds a
 * URLDownload whose listener validates status codes and lengths on the main thread and forwards
 * events to the IssueDownload.Listener. startProcessingExistingFile measures any file already at
 * the destination on the file system executor. If that file matches the required length,
 * continueDownload reports success without the network; otherwise it queues the download. A failed
 * transfer is retried once through continueDownload before a failure is reported.
 */
package fi.selbenix.maggio.reader.loading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.MutableBoolean;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;

public class IssueDownload {
    /**
     * Every method has an empty default, so subscribers override only the events they need.
     */
    public static abstract class Listener {
        /**
         * The download has begun (or is re-started or resumed). After this, ``issueDownloadReceivedResponse`` will
         * be invoked with the details of the HTTP response.
         */
        public void issueDownloadDidStart(IssueDownload issueDownload) {}

        /**
         * The existing file at the destination has been checked on the file system executor.
         */
        public void issueDownloadDidProcessExistingFile(IssueDownload issueDownload) {}

        /**
         * Progress of the download: bytes received so far and the expected total length.
         */
        public void issueDownloadBytesReceived(IssueDownload issueDownload, long receivedTotalLength,
                long expectedTotalLength) {}

        /**
         * The transfer has received response headers, which are parsed to interpret the information needed for
         * resuming.
         *
         * @param wasResumed whether the server accepted the resumption request
         * @param offset if `resumed`, the effective offset in bytes at which data is appended to the file
         */
        public void issueDownloadReceivedResponse(IssueDownload issueDownload, boolean wasResumed, long offset) {}

        /**
         * The length of the complete file has been determined from the response.
         */
        public void issueDownloadReceivedRequiredContentLength(IssueDownload issueDownload, long requiredContentLength) {}

        /**
         * The download has completed successfully and ``destinationFilePath`` contains the full file.
         */
        public void issueDownloadDidSucceed(IssueDownload issueDownload) {}

        /**
         * The download has failed with the given error.
         */
        public void issueDownloadDidFailWithError(IssueDownload issueDownload, Exception error) {}
    }

    private final IUrlDownloadQueue mURLDownloadQueue;
    private final Executor mFileSystemExecutor;
    /**
     * Main-looper handler used to report the existing-file check back on the main thread.
     */
    private final Handler mMainThreadHandler;

    /**
     * Set to null when a response is rejected or the download is cancelled; startDownload then
     * does nothing, so the download cannot be queued again.
     */
    private URLDownload mURLDownload;
    /**
     * Set by cancel and cleared by startDownload; the start, response and completion callbacks
     * return early while it is set.
     */
    private boolean mCancelled;
    /**
     * True when the file already on disk has exactly the required length, letting continueDownload
     * report success without touching the network.
     */
    private boolean mProcessingFoundFullFile;
    private long mProcessedBytesCount;
    /**
     * Negative means unknown until the first response with a positive total fills it in; zero is
     * left alone by both the fill-in and the mismatch check.
     */
    private long mRequiredContentLength;
    private final File mDestinationFile;
    private Listener mListener;

    /**
     * Runs on the file system executor. For example, a required length of 5000 and a 5000-byte
     * file set mProcessingFoundFullFile, while a 3000-byte file, or a negative required length,
     * leaves it false.
     */
    private void readAndNotifyDataForExistingFile() {
        Assertions.assertNotMainThread();
        mProcessedBytesCount = mDestinationFile.length();
        mProcessingFoundFullFile = mRequiredContentLength > 0
            && mRequiredContentLength == mProcessedBytesCount;
        // The measured size is stored before the cancel check, so getTotalDownloadedLength
        // reflects the file even when the notification is skipped.
        if (mCancelled) {
            return;
        }
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.issueDownloadDidProcessExistingFile(IssueDownload.this);
                }
            }
        });
    }

    /**
     * requiredContentLength may be negative when unknown; both connect and read timeouts are 60000
     * ms.
     */
    public IssueDownload(@NonNull IUrlDownloadQueue urlDownloadQueue, @NonNull Executor fileSystemExecutor, @NonNull URL url, @NonNull File destinationFile, long requiredContentLength) {
        mURLDownloadQueue = urlDownloadQueue;
        mFileSystemExecutor = fileSystemExecutor;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mRequiredContentLength = requiredContentLength;
        mDestinationFile = destinationFile;
        mCancelled = false;

        mURLDownload = urlDownloadQueue.getUrlDownloadFactory().downloadToFile(url, destinationFile);
        mURLDownload.setConnectTimeout(60000);
        mURLDownload.setReadTimeout(60000);

        // Captured by the listener and kept across every completion of this URLDownload; it
        // records whether the current run of failures has already had its one retry.
        final MutableBoolean hasRetriedNetworkError = new MutableBoolean(false);
        mURLDownload.setListener(new URLDownload.Listener() {
            @Override
            public void onStart(URLDownload urlDownload) {
                Assertions.assertMainThread();
                if (mCancelled) {
                    return;
                }
                if (mListener != null) {
                    mListener.issueDownloadDidStart(IssueDownload.this);
                }
            }

            @Override
            public void onReceivedResponse(URLDownload urlDownload) {
                Assertions.assertMainThread();
                if (mCancelled) {
                    return;
                }

                /*
                 * 416 (requested range not satisfiable) is accepted as well; it is not treated as resumed.
                 */

                int httpStatusCode = urlDownload.getHttpStatusCode();
                // Any status other than 200, 206 or 416 cancels the transfer and drops
                // mURLDownload before the error is reported.
                if (httpStatusCode != HttpURLConnection.HTTP_OK
                        && httpStatusCode != HttpURLConnection.HTTP_PARTIAL
                        && httpStatusCode != 416) {
                    urlDownload.cancel();
                    mURLDownload = null;
                    if (mListener != null) {
                        mListener.issueDownloadDidFailWithError(IssueDownload.this, new Exception("Received HTTP status code: " + httpStatusCode));
                    }
                    return;
                }

                // Only 206 counts as resumed; a range begin above zero that comes with a 200 just
                // logs a warning, and the listener gets offset 0.
                boolean resumed = httpStatusCode == HttpURLConnection.HTTP_PARTIAL;
                long contentRangeBegin = urlDownload.getRangeBeginValue();
                if (contentRangeBegin > 0 && !resumed) {
                    Log.warn("Server didn't resume download for url " + urlDownload.getURL());
                }

                // With a required length of -1 and a reported total of 5000, the required length
                // becomes 5000 and the listener is told; with a required 5000 and a reported 4000,
                // the download is cancelled and fails.
                long effectiveContentLength = urlDownload.getExpectedTotalContentLength();
                if (effectiveContentLength > 0) {
                    if (mRequiredContentLength < 0) {
                        mRequiredContentLength = effectiveContentLength;
                        if (mListener != null) {
                            mListener.issueDownloadReceivedRequiredContentLength(IssueDownload.this, mRequiredContentLength);
                        }
                    } else if (mRequiredContentLength != effectiveContentLength && mRequiredContentLength > 0) {
                        String errorMessage = String.format(Locale.US, "Received expected content length %d doesn't match required length %d for URL '%s'.",
                            effectiveContentLength,
                            mRequiredContentLength,
                            urlDownload.getURL());
                        Log.error(errorMessage);
                        urlDownload.cancel();
                        mURLDownload = null;
                        if (mListener != null) {
                            mListener.issueDownloadDidFailWithError(IssueDownload.this, new Exception(errorMessage));
                        }
                        return;
                    }
                }

                long offset = resumed
                    ? urlDownload.getRangeBeginValue()
                    : 0;
                if (mListener != null) {
                    mListener.issueDownloadReceivedResponse(IssueDownload.this, resumed, offset);
                }
            }

            // Progress is forwarded without the cancel check or main-thread assertion that the
            // other callbacks make.
            @Override
            public void onDownloadProgress(URLDownload urlDownload) {
                if (mListener != null) {
                    mListener.issueDownloadBytesReceived(IssueDownload.this, urlDownload.getReceivedTotalLength(), urlDownload.getExpectedTotalContentLength());
                }
            }

            @Override
            public void onCompletion(URLDownload urlDownload, boolean success, @Nullable Exception error) {
                Assertions.assertMainThread();
                if (mCancelled) {
                    return;
                }

                // The first failure calls continueDownload and marks the retry; a second
                // consecutive failure reports DownloadErrorException and resets the mark, and any
                // success resets it too.
                if (!success) {
                    if (hasRetriedNetworkError.getValue()) {
                        if (mListener != null) {
                            mListener.issueDownloadDidFailWithError(IssueDownload.this, new DownloadErrorException("Download was not successful."));
                        }
                        hasRetriedNetworkError.setValue(false);
                    } else {
                        continueDownload();
                        hasRetriedNetworkError.setValue(true);
                    }
                    return;
                }

                hasRetriedNetworkError.setValue(false);

                int statusCode = urlDownload.getHttpStatusCode();
                // Only 200 or 206 count as success here, so a 416 accepted in onReceivedResponse
                // is reported as a failure at completion.
                if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                    String errorMessage = String.format(Locale.US, "Download from URL '%s' failed HTTP status code %d.",
                        urlDownload.getURL(), statusCode);
                    Log.error(errorMessage);
                    if (mListener != null) {
                        mListener.issueDownloadDidFailWithError(IssueDownload.this, new Exception(errorMessage));
                    }
                    return;
                }
                if (mListener != null) {
                    mListener.issueDownloadDidSucceed(IssueDownload.this);
                }
            }
        });
    }

    public void cancel() {
        // A second cancel does nothing.
        if (mCancelled) {
            return;
        }
        mCancelled = true;
        if (mURLDownload != null) {
            mURLDownload.cancel();
            mURLDownload = null;
        }
    }

    public void continueDownload() {
        // The shortcut only applies once startProcessingExistingFile has measured a complete file;
        // it then reports a resumed response at the full length, followed by success,
        // synchronously on the calling thread.
        if (mProcessingFoundFullFile) {
            if (mListener != null) {
                mListener.issueDownloadReceivedResponse(IssueDownload.this, true, mProcessedBytesCount);
                mListener.issueDownloadDidSucceed(IssueDownload.this);
            }
        } else {
            startDownload();
        }
    }

    /**
     * Get the total number of bytes downloaded for output file on disk.
     */
    public long getTotalDownloadedLength() {
        // Returns the size of a complete existing file, otherwise the URLDownload's received
        // count, or 0 once the download has been dropped.
        if (mProcessingFoundFullFile) {
            return mProcessedBytesCount;
        } else if (mURLDownload != null) {
            return mURLDownload.getReceivedTotalLength();
        }
        return 0;
    }

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    public void startDownload() {
        if (mURLDownload != null) {
            // Clearing the flag lets callbacks through again; the same URLDownload object is
            // queued again each time.
            mCancelled = false;
            mURLDownloadQueue.queueDownload(mURLDownload);
        }
    }

    public boolean startProcessingExistingFile() {
        // False means nothing was scheduled. True means the file will be measured, and
        // issueDownloadDidProcessExistingFile is posted unless the download was cancelled by then.
        if (!mDestinationFile.exists()) {
            return false;
        }
        // The existing file is measured on the file system executor.
        mFileSystemExecutor.execute(new Runnable() {
            @Override
            public void run() {
                readAndNotifyDataForExistingFile();
            }
        });
        return true;
    }
}
