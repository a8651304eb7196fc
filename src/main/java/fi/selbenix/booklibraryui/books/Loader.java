/*
 * Downloads one issue archive to a file and then extracts it into a directory on the filesystem
 * executor. Progress, failure and success go to a single optional Listener on the main thread.
 * mStateOnDisk follows the steps UNFINISHED_EXTRACTION, then DONE or UNDOWNLOADED. loadState
 * instead infers the state from which of the two paths exist. After cancel sets mIsCanceled,
 * download callbacks and extraction results are ignored. cancel also detaches the download and
 * blocks until a running extraction thread has finished.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.editions.reader.loading.IssueDownload;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executor;

class Loader {

    static interface Listener {
        void onFailed(@NonNull Exception error);
        void onProgress(long loaded, long total);
        void onSucceeded();
    }

    static enum StateOnDisk {
        UNDOWNLOADED,
        UNFINISHED_DOWNLOAD,
        UNFINISHED_EXTRACTION,
        DONE
    }

    private final Executor mFileSystemExecutor;
    private final Executor mMainThreadExecutor;
    private final File mArchiveDownloadPath;
    private final File mExtractionPath;
    private final IUrlDownloadQueue mUrlDownloadQueue;
    private final DRMCryptorProvider mEncryptorProvider;
    /**
     * Set by startDownload and cleared by succeeded and cancel; startDownload asserts it is null.
     */
    private IssueDownload mIssueDownload;
    private TarExtractor mTarExtractor;
    /**
     * Written on the filesystem thread and polled by cancel on the calling thread, hence volatile.
     */
    private volatile boolean mIsExractingTar;
    @Nullable
    private Listener mListener;
    /**
     * Null until loadState runs or a download or extraction changes it.
     */
    private StateOnDisk mStateOnDisk;
    private long mBytesDownloaded;
    private long mExpectedBytesToDownload;
    // Also read on the filesystem thread.
    private volatile boolean mIsCanceled;
    private DataProcessorProvider mTarDecryptorProvider;

    public Loader(@NonNull File archiveDownloadPath,
                  @NonNull File extractionPath,
                  @NonNull IUrlDownloadQueue urlDownloadQueue,
                  @NonNull DRMCryptorProvider encryptorProvider,
                  @NonNull Executor mainThreadExecutor,
                  @NonNull Executor fileSystemExecutor) {
        mArchiveDownloadPath = archiveDownloadPath;
        mExtractionPath = extractionPath;
        mUrlDownloadQueue = urlDownloadQueue;
        mEncryptorProvider = encryptorProvider;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
    }

    /**
     * Blocks the calling thread, polling every 100 ms until the extraction runnable clears the
     * flag. An interrupt is printed and the wait goes on.
     */
    private void busywaitUntilTarExtractionHasEnded() {
        while (mIsExractingTar) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires that no extraction is active. The extractor is kept in a local so
     * tarExtractionEnded can tell whether this run is still the current one.
     */
    private void extractArchive(@NonNull final URL issueURL) {
        Assertions.assertTrue(mTarExtractor == null);

        mStateOnDisk = StateOnDisk.UNFINISHED_EXTRACTION;
        final TarExtractor tarExtractor = mTarExtractor = new TarExtractor();
        mIsExractingTar = true;
        mFileSystemExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = tarExtractor.extract(mArchiveDownloadPath, mExtractionPath,
                        mTarDecryptorProvider.dataProcessor(),
                        mEncryptorProvider.provider(issueURL));
                // The archive is removed only after a successful, uncanceled extraction. Otherwise
                // both archive and extraction directory remain, which stateFromDisk reports as
                // UNFINISHED_EXTRACTION.
                if (success && !mIsCanceled) {
                    removeDownloadedArchive();
                }
                // Cleared before posting to the main thread, so the wait in cancel ends even
                // though the posted callback cannot run until cancel returns.
                mIsExractingTar = false;
                mMainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tarExtractionEnded(tarExtractor, success);
                    }
                });
            }
        });
    }

    /**
     * Any download or extraction failure resets the state to UNDOWNLOADED before the listener
     * hears of it.
     */
    private void failed(@NonNull Exception e) {
        mStateOnDisk = StateOnDisk.UNDOWNLOADED;
        postOnFailed(e);
    }

    private void postOnFailed(@NonNull Exception e) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onFailed(e);
        }
    }

    private void postOnProgress(long loaded, long total) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onProgress(loaded, total);
        }
    }

    private void postOnSuccess() {
        Listener listener = mListener;
        if (listener != null) {
            listener.onSucceeded();
        }
    }

    /**
     * Archive file present plus extraction directory gives UNFINISHED_EXTRACTION, archive alone
     * gives UNFINISHED_DOWNLOAD, directory alone gives DONE, and neither gives UNDOWNLOADED. A
     * directory at the archive path does not count as an archive.
     */
    @NonNull
    private static StateOnDisk stateFromDisk(@NonNull File archiveDownload,
                                             @NonNull File extractionPath) {
        boolean downloadedExtractionExists = extractionPath.exists() && extractionPath.isDirectory();
        boolean downloadedArchiveExists = archiveDownload.exists() && !archiveDownload.isDirectory();
        if (downloadedExtractionExists && downloadedArchiveExists) {
            // Extraction wasn't finished.
            return StateOnDisk.UNFINISHED_EXTRACTION;
        } else if (downloadedArchiveExists) {
            return StateOnDisk.UNFINISHED_DOWNLOAD;
        } else if (downloadedExtractionExists) {
            return StateOnDisk.DONE;
        } else {
            return StateOnDisk.UNDOWNLOADED;
        }
    }

    private void succeeded() {
        mIssueDownload = null;
        mStateOnDisk = StateOnDisk.DONE;
        postOnSuccess();
    }

    private void tarExtractionEnded(@NonNull TarExtractor originatingTarExtractor,
                                    boolean success) {
        // Ignore results of a canceled or replaced extraction.
        if (mIsCanceled || mTarExtractor != originatingTarExtractor) {
            return;
        }

        mTarExtractor = null;
        if (success) {
            succeeded();
        } else {
            failed(new Exception("Tar extraction failed"));
        }
    }

    /**
     * Safe to call at any step; the canceled flag stays set for the rest of this loader's life.
     */
    public void cancel() {
        mIsCanceled = true;
        if (mIssueDownload != null) {
            // The listener is detached first, so the canceled download reports nothing further.
            mIssueDownload.setListener(null);
            mIssueDownload.cancel();
            mIssueDownload = null;
        }
        if (mTarExtractor != null) {
            // Stopped and cleared before waiting, so the wait is short and even a result that slips
            // through fails the identity check in tarExtractionEnded.
            mTarExtractor.cancel();
            mTarExtractor = null;
            busywaitUntilTarExtractionHasEnded();
        }
    }

    /**
     * Last values from a progress callback; zero before the first one arrives.
     */
    public long getBytesDownloaded() {
        return mBytesDownloaded;
    }

    public long getExpectedBytesToDownload() {
        return mExpectedBytesToDownload;
    }

    public StateOnDisk getStateOnDisk() {
        return mStateOnDisk;
    }

    public void loadState() {
        mStateOnDisk = stateFromDisk(mArchiveDownloadPath, mExtractionPath);
    }

    /**
     * Failure is only logged; nothing is reported to the listener.
     */
    public void removeDownloadedArchive() {
        if (!mArchiveDownloadPath.delete()) {
            Log.error("Couldn't remove archive download at path '" + mArchiveDownloadPath + "'.");
        }
    }

    public void removeExtractedArchive() {
        if (!Helpers.deleteDirectory(mExtractionPath)) {
            Log.error("Couldn't remove extracted archive at path '" + mExtractionPath + "'.");
        }
    }

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    /**
     * Always returns true. The decryptor provider is kept for extractArchive, and a successful
     * download moves straight on to extraction with the same URL.
     */
    public boolean startDownload(@NonNull final URL issueURL,
                                 DataProcessorProvider tarDecryptorProvider) {
        Assertions.assertTrue(mIssueDownload == null);

        mTarDecryptorProvider = tarDecryptorProvider;

        IssueDownload issueDownload = new IssueDownload(
                mUrlDownloadQueue,
                mFileSystemExecutor,
                issueURL,
                mArchiveDownloadPath,
                -1L
        );

        issueDownload.setListener(new IssueDownload.Listener() {
            @Override
            public void issueDownloadBytesReceived(@NonNull IssueDownload issueDownload, long loaded, long total) {
                Assertions.assertMainThread();
                // Each callback drops its event once canceled, so progress, failure or extraction
                // never follow a cancel.
                if (mIsCanceled) {
                    return;
                }

                mBytesDownloaded = loaded;
                mExpectedBytesToDownload = total;
                postOnProgress(loaded, total);
            }

            @Override
            public void issueDownloadDidFailWithError(@NonNull IssueDownload issueDownload,
                                                      @NonNull Exception error) {
                Assertions.assertMainThread();
                if (mIsCanceled) {
                    return;
                }
                failed(error);
            }

            @Override
            public void issueDownloadDidSucceed(@NonNull IssueDownload issueDownload) {
                Assertions.assertMainThread();
                if (mIsCanceled) {
                    return;
                }
                extractArchive(issueURL);
            }
        });

        mIssueDownload = issueDownload;
        issueDownload.startDownload();

        return true;
    }

}
