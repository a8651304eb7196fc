/*
 * Turns a valid URL into a retrying download. Each attempt builds a fresh URLDownload with the
 * connect timeout it is handed and forwards that download's start, progress and completion to the
 * file listener. It then queues the download on the networking queue.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;

/**
 * Makes network downloads through the app's download queue, tried again after failures (first with
 * a short connect timeout, then a longer one); null for a URL that is not one.
 */
public class FileDownloadFactory implements IFileDownloadFactory {
    private final AppdataNetworking mNetworking;
    private final RunnableQueue mRetryQueue;

    public FileDownloadFactory(AppdataNetworking networking, RunnableQueue retryQueue) {
        mNetworking = networking;
        mRetryQueue = retryQueue;
    }

    @Override
    public IFileDownload getFileDownload(String url, String destinationPath, boolean useCache) {
        URL downloadUrl = URLDownload.getUrlFromString(url);
        // A string that does not parse as a URL yields no download at all, rather than a failing
        // one.
        if (downloadUrl == null) {
            return null;
        }
        // Each call of this function builds a separate attempt object, with its own URLDownload
        // field, for the timeout in seconds it is given.
        return new RetryingFileDownload(timeoutSeconds -> new IFileDownload() {
            private URLDownload mDownload;

            @Override
            public void start(FileDownloadListener listener) {
                IFileDownload fileDownload = this;
                mDownload = mNetworking.downloadToFile(downloadUrl, new File(destinationPath));
                // Seconds become milliseconds: 10 gives 10000.
                mDownload.setConnectTimeout(timeoutSeconds * 1000);
                mDownload.setListener(new URLDownload.Listener() {
                    @Override
                    public void onStart(URLDownload download) {
                        listener.onStart(fileDownload);
                    }

                    @Override
                    public void onDownloadProgress(URLDownload download) {
                        listener.onDownloadProgress(fileDownload, download.getReceivedTotalLength(), download.getExpectedTotalContentLength());
                    }

                    @Override
                    public void onCompletion(URLDownload download, boolean success, Exception exception) {
                        if (success) {
                            listener.onSucceedDownloadToPath(fileDownload, destinationPath, download.getHttpStatusCode());
                        } else if (!download.isCanceled()) {
                            listener.onFailedDownload(fileDownload, download.getHttpStatusCode(), exception);
                        }
                    }
                });
                mNetworking.queueDownload(mDownload);
            }

            @Override
            public void cancel() {
                // Cancelling before start has nothing to stop and does nothing.
                if (mDownload != null) {
                    mDownload.cancel();
                }
            }
        }, mRetryQueue);
    }
}
