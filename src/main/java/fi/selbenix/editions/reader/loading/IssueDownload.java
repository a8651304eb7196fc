/*
 * Downloads one issue file to disk and reports progress to a Listener on the main thread. The
 * constructor builds one URLDownload for the file and wires its callbacks. startDownload queues
 * it, and continueDownload either queues it again or, when startProcessingExistingFile found a
 * complete file already on disk, reports success without touching the network. Response handling
 * checks the HTTP status and the expected content length against mRequiredContentLength, which it
 * may adopt from the server. A failed transfer is retried once before failure is reported. Setting
 * mURLDownload to null on cancel or failure makes later starts no-ops.
 */
package fi.selbenix.editions.reader.loading;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.MutableBoolean;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.maggio.reader.loading.DownloadErrorException;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;

public class IssueDownload {

    /**
     * Every callback has an empty default, so a subclass overrides only the events it needs.
     */
    public abstract static class Listener {
        public void issueDownloadReceivedResponse(IssueDownload download,
                                                  boolean isRangeResponse, long rangeBeginValue) {
        }
        public void issueDownloadBytesReceived(IssueDownload download, long downloadTotalBytes,
                                               long issueTotalBytes) {
        }

        public void issueDownloadDidFailWithError(IssueDownload download, Exception error) {
        }
        public void issueDownloadReceivedRequiredContentLength(IssueDownload download,
                                                               long requiredContentLength) {
        }

        // Called when the download has succeeded.
        public void issueDownloadDidSucceed(IssueDownload download) {
        }

        // Called when the download starts.
        public void issueDownloadDidStart(IssueDownload download) {
        }

        // Called after an existing download file has been processed.
        public void issueDownloadDidProcessExistingFile(IssueDownload download) {
        }
    }

    private final IUrlDownloadQueue                                  mURLDownloadQueue;
    private final Handler                                            mMainThreadHandler;
    private final File                                               mDestinationFile;
    /**
     * Written on the file-system executor by readAndNotifyDataForExistingFile. Read by
     * continueDownload and getTotalDownloadedLength to skip the network when the file on disk
     * already has the required length.
     */
    private boolean                                                  mProcessingFoundFullFile;
    private final Executor                                           mFileSystemExecutor;

    /**
     * Negative means unknown; the first positive length the server reports is adopted. Zero
     * disables the mismatch check, because that check needs a positive value.
     */
    private long                                                     mRequiredContentLength;
    // NOTE: mURLDownload == null indicates it was cancelled or failed.
    private URLDownload                                              mURLDownload;
    private boolean                                                  mCancelled;

    /**
     * Size in bytes of the destination file as measured before downloading.
     */
    private long                                                     mProcessedBytesCount;

    private Listener mListener;

    public IssueDownload(IUrlDownloadQueue urlDownloadQueue,
                         Executor fileSystemExecutor,
                         URL downloadURL,
                         File destinationFile,
                         long requiredContentLength) {
        mURLDownloadQueue = urlDownloadQueue;
        mFileSystemExecutor = fileSystemExecutor;
        // Bound to the main looper so posts from the file-system executor reach the listener on
        // the main thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mRequiredContentLength = requiredContentLength;
        mDestinationFile = destinationFile;

        mCancelled = false;
        // This single URLDownload writes straight into the destination file and is queued again
        // for every start, continue and retry.
        mURLDownload = mURLDownloadQueue.getUrlDownloadFactory()
                .downloadToFile(downloadURL, destinationFile);
        mURLDownload.setConnectTimeout(60000);
        mURLDownload.setReadTimeout(60000);

        // A MutableBoolean lets the anonymous listener change this flag, since a captured local
        // must stay effectively final.
        final MutableBoolean hasRetriedNetworkError = new MutableBoolean(false);

        URLDownload.Listener l = new URLDownload.Listener() {
            @Override
            public void onReceivedResponse(URLDownload download) {
                Assertions.assertMainThread();
                if (mCancelled) {
                    return;
                }

                final int httpStatusCode = download.getHttpStatusCode();

                // 416 (range not satisfiable) is also accepted and the download continues.
                if ((httpStatusCode != 200) && (httpStatusCode != 206) && (httpStatusCode != 416)) {
                    // Nulling the download makes startDownload a no-op and
                    // getTotalDownloadedLength return 0, so a rejected download cannot be
                    // restarted.
                    download.cancel();
                    mURLDownload = null;
                    if (mListener != null) {
                        mListener.issueDownloadDidFailWithError (IssueDownload.this,
                                                                 new Exception("Received HTTP status " +
                                                                         "code: " + httpStatusCode));
                    }
                    return;
                }

                boolean isRangeResponse = (httpStatusCode == 206);
                // A positive range start means the request asked to resume. A 200 reply then sends
                // the whole body; this is only logged, and the listener gets 0 as the range start.
                boolean expectedRangedResponse = (download.getRangeBeginValue() > 0);
                if (expectedRangedResponse && !isRangeResponse) {
                    Log.warn("Server didn't resume download for url " + download.getURL());
                }

                // Validate contentLength against requiredContentLength attribute.
                final long contentLength = download.getExpectedTotalContentLength();
                // A content length of zero or less means the server gave none, so no validation
                // happens.
                if (contentLength > 0) {
                    // Example: required -1 and server 5000 means 5000 becomes required and the
                    // listener is told. Required 5000 and server 4000 cancels the download and
                    // reports the mismatch.
                    if (mRequiredContentLength < 0) {
                        mRequiredContentLength = contentLength;
                        if (mListener != null) {
                            mListener.issueDownloadReceivedRequiredContentLength(IssueDownload.this,
                                                                  mRequiredContentLength);
                        }
                    } else {
                        if (mRequiredContentLength != contentLength && mRequiredContentLength > 0) {
                            String errorString = String.format(Locale.US, "Received expected content " +
                                            "length %d doesn't match required length %d for URL '%s'.",
                                            contentLength, mRequiredContentLength, download
                                                                    .getURL());
                            Log.error(errorString);
                            download.cancel();
                            mURLDownload = null;
                            if (mListener != null) {
                                mListener.issueDownloadDidFailWithError(IssueDownload.this,
                                        new Exception(errorString));
                            }
                            return;
                        }
                    }
                }

                // The range start is passed only for a 206 response; otherwise 0.
                if (mListener != null) {
                    mListener.issueDownloadReceivedResponse(IssueDownload.this,
                                                            isRangeResponse, isRangeResponse
                                ? download.getRangeBeginValue() : 0);
                }
            }

            @Override
            public void onStart(URLDownload download) {
                Assertions.assertMainThread();
                if (!mCancelled && mListener != null) {
                    mListener.issueDownloadDidStart(IssueDownload.this);
                }
            }

            @Override
            public void onDownloadProgress(URLDownload download) {
                if (mListener != null) {
                    // The issue total passed here is the response's expected content length, not
                    // mRequiredContentLength.
                    mListener.issueDownloadBytesReceived(IssueDownload.this,
                                                         download.getReceivedTotalLength(),
                                                         download.getExpectedTotalContentLength());
                }
            }

            @Override
            public void onCompletion(URLDownload download, boolean succeeded, Exception e) {
                Assertions.assertMainThread();

                // Ignore completion after cancellation.
                if (mCancelled) {
                    return;
                }

                // The first failure goes back through continueDownload, which queues the same
                // download again or reports success for a full file found on disk. A second
                // failure in a row reports DownloadErrorException and clears the flag, so a later
                // failure gets another retry.
                if (!succeeded) {
                    // If an error occurs, retry once immediately.
                    if (!hasRetriedNetworkError.getValue()) {
                        continueDownload();
                        hasRetriedNetworkError.setValue(true);
                    } else {
                        if (mListener != null) {
                            mListener.issueDownloadDidFailWithError(IssueDownload.this,
                                    new DownloadErrorException("Download was not successful."));
                        }
                        hasRetriedNetworkError.setValue(false);
                    }
                } else {
                    // A success clears the retry flag, so the next failure is retried again.
                    hasRetriedNetworkError.setValue(false);
                    int httpStatusCode = download.getHttpStatusCode();
                    // Only 200 and 206 count as success at completion. Any other code, including a
                    // 416 accepted in onReceivedResponse, is reported as failure with the URL and
                    // the code.
                    if ((httpStatusCode == 200) || (httpStatusCode == 206)) {
                        if (mListener != null) {
                            mListener.issueDownloadDidSucceed(IssueDownload.this);
                        }
                    } else {
                        String errorString = String.format(Locale.US, "Download from URL '%s' failed HTTP " +
                                "status code %d.", download.getURL(), httpStatusCode);
                        Log.error(errorString);
                        if (mListener != null) {
                            mListener.issueDownloadDidFailWithError(IssueDownload.this,
                                    new Exception(errorString));
                        }
                    }
                }
            }
        };
        mURLDownload.setListener(l);
    }

    /**
     * Runs on the file-system executor and measures the file length. Example: required 5000 and
     * file 5000 marks a full file; a 3000-byte file or an unknown required length does not.
     */
    private void readAndNotifyDataForExistingFile() {
        Assertions.assertNotMainThread();

        mProcessedBytesCount = mDestinationFile.length();

        mProcessingFoundFullFile = (mRequiredContentLength > 0 &&
                                    mRequiredContentLength == mProcessedBytesCount);

        // At this point the file has been entirely processed. If the download had been cancelled, simply bail.
        if (mCancelled) {
            return;
        }

        // Callback must be called on main thread.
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
     * Runs only once; later calls do nothing. Because the download reference is dropped,
     * startDownload cannot restart this object afterwards.
     */
    public void cancel() {
        if (!mCancelled) {
            mCancelled = true;

            if (mURLDownload != null) {
                mURLDownload.cancel();
                mURLDownload = null;
            }
        }
    }

    /**
     * Runs before the existing-file scan completes. The full-file flag is still false, so this
     * always takes the network path. For a full file the listener sees a range response starting
     * at the file length, then success.
     */
    public void continueDownload() {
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
     * A full file on disk reports its size; otherwise it reports the live transfer count, or 0
     * once cancelled or failed.
     */
    public long getTotalDownloadedLength() {
        if (mProcessingFoundFullFile) {
            return mProcessedBytesCount;
        }

        if (mURLDownload != null) {
            return mURLDownload.getReceivedTotalLength();
        }

        return 0;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Clears the cancel flag so callbacks are delivered again. After cancel or failure the
     * download is null and nothing is queued.
     */
    public void startDownload() {
        if (mURLDownload != null) {
            mCancelled = false;
            mURLDownloadQueue.queueDownload(mURLDownload);
        }
    }

    // Returns true if the existing file is being processed in the background.
    public boolean startProcessingExistingFile() {
        // False means there is nothing to scan. Otherwise the result arrives later through
        // issueDownloadDidProcessExistingFile on the main thread.
        if (!mDestinationFile.exists()) {
            return false;
        }

        mFileSystemExecutor.execute(() -> readAndNotifyDataForExistingFile());
        return true;
    }
}
