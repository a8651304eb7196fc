/*
 * Downloads an issue's metadata into memory, optionally transforms it, and parses it into an
 * Issue. startDownload needs a listener and a not-cancelled state; it creates an in-memory
 * URLDownload and queues it. On completion the status is checked, and the listener's
 * DataProcessor, the length check and the XML parse then run on the background executor. Each
 * outcome is posted back to the main looper and dropped if cancel happened meanwhile.
 */
package fi.selbenix.editions.reader.loading;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.editions.reader.model.Issue;
import fi.selbenix.editions.reader.model.IssueXMLParser;
import fi.selbenix.editions.reader.model.XMLParsingException;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;

public class MetadataDownload {

    public interface Listener {

        /**
         * Returns an optional data processor applied to the downloaded data before it is parsed.
         */
        DataProcessor metadataDownloadDataProcessor(MetadataDownload metadataDownload);

        void metadataDownloadDidStart(MetadataDownload metadataDownload);

        void metadataDownloadProgressed(MetadataDownload metadataDownload, long downloadTotalBytes, long issueTotalBytes);

        /**
         * Receives the bytes after processing, the same ones the Issue was parsed from.
         */
        void metadataDownloadDidSucceed(MetadataDownload metadataDownload, byte[] downloadedData,
                                        Issue issue);

        void metadataDownloadDidFailWithError(MetadataDownload metadataDownload, Exception encounteredException);
    }

    private IUrlDownloadQueue mURLDownloadQueue;
    private Executor mBackgroundExecutor;
    private URLDownload mURLDownload;
    private boolean mCancelled;
    private Listener mListener;
    /**
     * Minimum byte count the processed data must reach; zero or less disables the check.
     */
    private long mRequiredContentLength;

    public MetadataDownload(IUrlDownloadQueue urlDownloadQueue, Executor backgroundExecutor) {
        mURLDownloadQueue = urlDownloadQueue;
        mBackgroundExecutor = backgroundExecutor;
    }

    /**
     * Stops the transfer and sets the flag that every callback and posted result checks, so
     * nothing reaches the listener after this. A cancelled object fails the startDownload
     * assertion.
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

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Each call creates and queues a new in-memory download. The listener must already be set,
     * because the completion path calls it without a null check.
     */
    public void startDownload(URL metadataURL, long requiredContentLength) {
        Assertions.assertTrue(!mCancelled);
        Assertions.assertTrue(mListener != null);

        mRequiredContentLength = requiredContentLength;


        mURLDownload  = mURLDownloadQueue.getUrlDownloadFactory().downloadToMemory(metadataURL);
        mURLDownload.setListener(new URLDownload.Listener() {
            @Override
            public void onStart(URLDownload download) {
                if (!mCancelled && mListener != null) {
                    mListener.metadataDownloadDidStart(MetadataDownload.this);
                }
            }

            @Override
            public void onDownloadProgress(URLDownload download) {
                if (!mCancelled && mListener != null) {
                    mListener.metadataDownloadProgressed(MetadataDownload.this,
                                                         download.getReceivedTotalLength(),
                                                         download.getExpectedTotalContentLength());
                }
            }

            @Override
            public void onCompletion(URLDownload download, boolean succeeded, Exception e) {
                // Every later branch uses the listener directly, so this guard is the one null
                // check on that path.
                if (mCancelled || (mListener == null)) {
                    return;
                }

                if (!succeeded) {
                    mListener.metadataDownloadDidFailWithError(MetadataDownload.this,
                            new Exception("Download was not successful."));
                } else {
                    // A successful transfer with any code other than 200 or 206 fails with the URL
                    // and the code, and nothing is parsed.
                    int statusCode = mURLDownload.getHttpStatusCode();
                    if ((statusCode != 200) && (statusCode != 206)) {
                        String error = String.format(Locale.US, "Download from URL '%s' failed HTTP " +
                                "status code %d.", mURLDownload.getURL(), statusCode);
                        Log.error(error);
                        mListener.metadataDownloadDidFailWithError(MetadataDownload.this,
                                new Exception(error));
                        return;
                    }

                    final byte[] downloadedBytes = download.getDownloadedBytes();

                    // The processor is taken from the listener on the callback thread, before the
                    // work moves to the background executor.
                    final DataProcessor dataProcessor = mListener.metadataDownloadDataProcessor(MetadataDownload.this);
                    mBackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = downloadedBytes;
                            if (dataProcessor != null) {
                                bytes = dataProcessor.processOnlyChunk(downloadedBytes);
                            }
                            // A processor that fails (corrupt data) gives null: no bytes, so the
                            // load fails below instead of crashing this thread.
                            if (bytes == null) {
                                bytes = new byte[0];
                            }
                            // Only data that is too short fails. Example: required 2048 and 1500
                            // processed bytes fails with "expected 2048, got 1500"; 3000 bytes
                            // passes.
                            if (mRequiredContentLength > 0 && bytes.length < mRequiredContentLength) {
                                final Exception exception = new Exception("Metadata content length mismatch: expected "+mRequiredContentLength+", got "+bytes.length);
                                // Posting to the main looper keeps every listener call on the main
                                // thread, matching the success and parse-error paths.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCancelled) {
                                            return;
                                        }
                                        mListener.metadataDownloadDidFailWithError(MetadataDownload.this, exception);
                                    }
                                });
                                return;
                            }

                            IssueXMLParser parser = new IssueXMLParser();
                            final Issue issue;
                            final Exception exception;
                            try {
                                issue = parser.parse(new ByteArrayInputStream(bytes));
                                exception = null;
                            } catch (XMLParsingException e) {
                                // The failure is logged with its cause and reported as "XML
                                // parsing error" wrapping the parser exception.
                                Log.error("error parsing xml", e);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCancelled) {
                                            return;
                                        }
                                        mListener.metadataDownloadDidFailWithError(MetadataDownload.this, new Exception("XML parsing error", e));
                                    }
                                });
                                return;
                            }

                            // A final copy is needed because bytes is reassigned, and the
                            // anonymous Runnable can capture only effectively final locals.
                            final byte[] processedBytes = bytes;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancel may have run while parsing, so it is checked again
                                    // just before delivering.
                                    if (mCancelled) {
                                        return;
                                    }
                                    if (issue != null && exception == null) {
                                        mListener.metadataDownloadDidSucceed(MetadataDownload.this,
                                                processedBytes, issue);
                                    } else {
                                        mListener.metadataDownloadDidFailWithError(MetadataDownload.this, exception);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        mURLDownloadQueue.queueDownload(mURLDownload);
    }
}
