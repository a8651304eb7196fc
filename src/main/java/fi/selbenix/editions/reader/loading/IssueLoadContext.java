/*
 * Drives one issue through a chain of callbacks. The metadata download writes the metadata and
 * partial issue.json, the archive download fills archive-<version>.tar, extract renames that file
 * to the tar, and process loads ads before reporting success. File work runs on the executor and
 * resumes on the main thread. Every step first checks the shared cancelled flag, so a cancelled
 * load stops at its next step. continueDownload and continueProcessing enter the chain part way,
 * using the files earlier steps left on disk.
 */
package fi.selbenix.editions.reader.loading;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.editions.reader.model.Issue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * One load of an issue: the metadata download, the archive download (resumed where the server
 * allows), moving the downloaded archive into place as the issue's tar, and processing, which
 * loads the issue's ads. Each step is reported to the listener on the main thread.
 */
public class IssueLoadContext {

    /**
     * Every event of the load. After cancel, the context reports nothing more except the one
     * cancelled event.
     */
    public interface Listener {
        DataProcessor issueLoadContextDataProcessor(IssueLoadContext context, boolean dataNeedProcessing);

        void issueLoadContextDownloadComplete(IssueLoadContext context);

        void issueLoadContextFinishedExtracting(IssueLoadContext context);

        void issueLoadContextFinishedProcessing(IssueLoadContext context, Issue issue, byte[] issueJSON, boolean hasUnprocessedAdPages);

        void issueLoadContextIssueReadyToBeOpened(IssueLoadContext context, Issue issue);

        void issueLoadContextLoadCancelled(IssueLoadContext context);

        void issueLoadContextLoadFailed(IssueLoadContext context, Exception exception);

        void issueLoadContextLoadSucceeded(IssueLoadContext context);

        void issueLoadContextMetadataDownloaded(IssueLoadContext context);

        void issueLoadContextProgressedDownload(IssueLoadContext context, long totalBytesDownloaded, long expectedTotalBytes);

        void issueLoadContextProgressedProcessing(IssueLoadContext context, float processingProgress);

        void issueLoadContextReceivedRequiredArchiveDownloadSize(IssueLoadContext context, long archiveDownloadSize);

        void issueLoadContextReceivedResponse(IssueLoadContext context, boolean resumed, long bytesBeforeResume);

        void issueLoadContextResumedDownload(IssueLoadContext context);

        void issueLoadContextStartedDownload(IssueLoadContext context);
    }

    private final AdManager mAdManager;
    private final IUrlDownloadQueue mDownloadQueue;
    private final Executor mFileSystemExecutor;
    /**
     * Results of executor work are posted here, so each next step and each check of mCancelled
     * runs on the main thread.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private final String mIssueID;
    private final URL mArchiveURL;
    /**
     * Zero or less means the size is unknown, and the download gets -1 instead.
     */
    private final long mArchiveDownloadSize;
    private final int mArchiveVersion;
    private final URL mMetadataURL;
    private final long mMetadataDownloadSize;
    private final boolean mMetadataDataNeedsProcessing;
    private final File mMetadataFile;
    /**
     * Holds the parsed issue's JSON once the metadata is in. Its presence is what lets
     * continueDownload skip the metadata step.
     */
    private final File mPartialIssueFile;
    private final File mDownloadPath;
    private final File mAdsContainerPath;
    /**
     * Once this exists the archive is complete. downloadArchive then skips the request, and
     * extract skips the rename.
     */
    private final File mTarFile;

    private Listener mListener;
    /**
     * Set once by cancel and never cleared.
     */
    private boolean mCancelled;
    private MetadataDownload mMetadataDownload;
    private IssueDownload mIssueDownload;
    private AdLoader mAdLoader;

    IssueLoadContext(AdManager adManager, IUrlDownloadQueue downloadQueue, Executor fileSystemExecutor,
                     String issueID, URL archiveURL, long archiveDownloadSize, int archiveVersion,
                     URL metadataURL, long metadataDownloadSize, boolean metadataDataNeedsProcessing,
                     File metadataFile, File partialIssueFile, File downloadPath, File adsContainerPath, File tarFile) {
        mAdManager = adManager;
        mDownloadQueue = downloadQueue;
        mFileSystemExecutor = fileSystemExecutor;
        mIssueID = issueID;
        mArchiveURL = archiveURL;
        mArchiveDownloadSize = archiveDownloadSize;
        mArchiveVersion = archiveVersion;
        mMetadataURL = metadataURL;
        mMetadataDownloadSize = metadataDownloadSize;
        mMetadataDataNeedsProcessing = metadataDataNeedsProcessing;
        mMetadataFile = metadataFile;
        mPartialIssueFile = partialIssueFile;
        mDownloadPath = downloadPath;
        mAdsContainerPath = adsContainerPath;
        mTarFile = tarFile;
    }

    /**
     * Needed before startDownload, continueDownload or continueProcessing. Only cancel tolerates a
     * null listener.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Downloads the metadata, then the archive, then processes the issue. */
    public void startDownload() {
        // The processor is asked for once per load; it also hands the archive's key and IV to the
        // listener, which the tar index needs later.
        final DataProcessor dataProcessor = mListener.issueLoadContextDataProcessor(this, mMetadataDataNeedsProcessing);
        // Kept in a field so that cancel can stop it.
        mMetadataDownload = new MetadataDownload(mDownloadQueue, mFileSystemExecutor);
        mMetadataDownload.setListener(new MetadataDownload.Listener() {
            @Override
            public DataProcessor metadataDownloadDataProcessor(MetadataDownload metadataDownload) {
                return mMetadataDataNeedsProcessing ? dataProcessor : null;
            }

            @Override
            public void metadataDownloadDidStart(MetadataDownload metadataDownload) {
            }

            @Override
            public void metadataDownloadProgressed(MetadataDownload metadataDownload, long downloadTotalBytes, long issueTotalBytes) {
            }

            @Override
            public void metadataDownloadDidSucceed(MetadataDownload metadataDownload, final byte[] downloadedData, final Issue issue) {
                // Both files are written on the executor, and a failed write reaches fail. The
                // second file is what loadIssue reads back when a load resumes or is processed
                // later.
                onBackground(() -> {
                    write(mMetadataFile, downloadedData);
                    write(mPartialIssueFile, issue.toJSONBytes());
                    return issue;
                }, loaded -> {
                    mListener.issueLoadContextMetadataDownloaded(IssueLoadContext.this);
                    // false: this is a fresh archive download, so the listener hears "started"
                    // rather than "resumed".
                    downloadArchive(loaded, false);
                });
            }

            @Override
            public void metadataDownloadDidFailWithError(MetadataDownload metadataDownload, Exception encounteredException) {
                fail(encounteredException);
            }
        });
        mMetadataDownload.startDownload(mMetadataURL, mMetadataDownloadSize);
    }

    /** Resumes the archive download of an issue whose metadata is on disk; else starts over. */
    public void continueDownload() {
        // Without the partial issue file nothing of the metadata is known, so the load starts from
        // the beginning.
        if (!mPartialIssueFile.exists()) {
            startDownload();
            return;
        }
        onBackground(() -> Issue.loadIssue(mPartialIssueFile), issue -> downloadArchive(issue, true));
    }

    /** Processes an issue whose archive is downloaded. */
    public void continueProcessing() {
        onBackground(() -> Issue.loadIssue(mPartialIssueFile), issue -> {
            // If the tar already exists, the rename is skipped and processing starts at once. If
            // the partial file is missing, loadIssue throws and the load fails.
            if (mTarFile.exists()) {
                process(issue);
            } else {
                extract(issue);
            }
        });
    }

    public void cancel() {
        // Repeated calls do nothing, so the listener hears "cancelled" only once.
        if (mCancelled) {
            return;
        }
        mCancelled = true;
        if (mMetadataDownload != null) {
            mMetadataDownload.cancel();
        }
        if (mIssueDownload != null) {
            mIssueDownload.cancel();
        }
        if (mAdLoader != null) {
            mAdLoader.cancel();
        }
        // cancel may come before any listener is set.
        if (mListener != null) {
            mListener.issueLoadContextLoadCancelled(this);
        }
    }

    private File getArchiveDownloadFile() {
        // For example, archive version 3 gives "archive-3.tar" in the download path. A part left
        // by another archive version has a different name and is not picked up.
        return new File(mDownloadPath, "archive-" + mArchiveVersion + ".tar");
    }

    private void downloadArchive(final Issue issue, final boolean resume) {
        if (mCancelled) {
            return;
        }
        // Reached, for example, when an earlier load moved the archive into place. No request is
        // made.
        if (mTarFile.exists()) {
            mListener.issueLoadContextDownloadComplete(this);
            extract(issue);
            return;
        }
        if (!mDownloadPath.exists() && !mDownloadPath.mkdirs()) {
            fail(new IOException("Could not create " + mDownloadPath));
            return;
        }
        mIssueDownload = new IssueDownload(mDownloadQueue, mFileSystemExecutor, mArchiveURL, getArchiveDownloadFile(),
                mArchiveDownloadSize > 0 ? mArchiveDownloadSize : -1);
        mIssueDownload.setListener(new IssueDownload.Listener() {
            @Override
            public void issueDownloadReceivedResponse(IssueDownload download, boolean isRangeResponse, long rangeBeginValue) {
                // Download events that arrive after cancel are dropped.
                if (!mCancelled) {
                    mListener.issueLoadContextReceivedResponse(IssueLoadContext.this, isRangeResponse, rangeBeginValue);
                }
            }

            @Override
            public void issueDownloadBytesReceived(IssueDownload download, long downloadTotalBytes, long issueTotalBytes) {
                if (!mCancelled) {
                    mListener.issueLoadContextProgressedDownload(IssueLoadContext.this, downloadTotalBytes, issueTotalBytes);
                }
            }

            @Override
            public void issueDownloadDidFailWithError(IssueDownload download, Exception error) {
                // fail checks mCancelled itself.
                fail(error);
            }

            @Override
            public void issueDownloadReceivedRequiredContentLength(IssueDownload download, long requiredContentLength) {
                if (!mCancelled) {
                    mListener.issueLoadContextReceivedRequiredArchiveDownloadSize(IssueLoadContext.this, requiredContentLength);
                }
            }

            @Override
            public void issueDownloadDidSucceed(IssueDownload download) {
                if (!mCancelled) {
                    mListener.issueLoadContextDownloadComplete(IssueLoadContext.this);
                    extract(issue);
                }
            }

            @Override
            public void issueDownloadDidStart(IssueDownload download) {
                if (mCancelled) {
                    return;
                }
                // The resume flag only decides which of the two listener events is sent.
                if (resume) {
                    mListener.issueLoadContextResumedDownload(IssueLoadContext.this);
                } else {
                    mListener.issueLoadContextStartedDownload(IssueLoadContext.this);
                }
            }

            @Override
            public void issueDownloadDidProcessExistingFile(IssueDownload download) {
                if (!mCancelled) {
                    // The part on disk has been checked, so the download goes on from there.
                    download.continueDownload();
                }
            }
        });
        // A resumed load first looks at the part already on disk; a complete file needs no request.
        if (!resume || !mIssueDownload.startProcessingExistingFile()) {
            // Reached on a fresh load, and on a resume whose pass over the existing file did not
            // start. Otherwise the load carries on from issueDownloadDidProcessExistingFile.
            mIssueDownload.startDownload();
        }
    }

    /** The archive is read in place as a tar, so extracting moves the download to the tar file. */
    private void extract(final Issue issue) {
        onBackground(() -> {
            File downloaded = getArchiveDownloadFile();
            // The check makes a second extract harmless once the tar is in place. A false result
            // from renameTo becomes an IOException, which onBackground turns into fail.
            if (!mTarFile.exists() && !downloaded.renameTo(mTarFile)) {
                throw new IOException("Could not move " + downloaded + " to " + mTarFile);
            }
            return issue;
        }, extracted -> {
            // A lambda keeps the outer this, so it needs no IssueLoadContext.this, unlike the
            // anonymous listeners.
            mListener.issueLoadContextFinishedExtracting(this);
            process(extracted);
        });
    }

    private void process(final Issue issue) {
        if (mCancelled) {
            return;
        }
        // Set before the issue is handed out, so the listener already sees the ads path.
        issue.setAdsContainerPath(mAdsContainerPath);
        // The pages are in the tar, so the issue can be opened while its ads still load.
        mListener.issueLoadContextIssueReadyToBeOpened(this, issue);
        // With no ad manager or no ad identifiers, processing finishes at once with no unprocessed
        // ad pages.
        if (mAdManager == null || issue.getAdIdentifiers().isEmpty()) {
            finishProcessing(issue, false);
            return;
        }
        if (!mAdsContainerPath.exists() && !mAdsContainerPath.mkdirs()) {
            fail(new IOException("Could not create " + mAdsContainerPath));
            return;
        }
        // The loader is prepared and given every ad before its listener is set and it starts, so
        // callbacks raised by startLoading find the listener.
        mAdLoader = new AdLoader(mAdManager);
        mAdLoader.prepareForLoadingAds(mAdsContainerPath);
        for (String identifier : issue.getAdIdentifiers()) {
            mAdLoader.queueAd(identifier);
        }
        mAdLoader.setListener(new AdLoader.Listener() {
            @Override
            public void onAdLoaded(AdLoader adLoader, String adIdentifier) {
            }

            @Override
            public void onAdLoadFailed(AdLoader adLoader, String adIdentifier) {
                // A single failed ad is only logged. The load goes on.
                Log.warn("Ad '" + adIdentifier + "' of issue '" + mIssueID + "' failed to load.");
            }

            @Override
            public void onDownloadProgress(AdLoader adLoader, long allBytesCurrentlyDownloaded, long allExpectedSizeBytes) {
                // Progress is the share of bytes loaded, for example 3 MB of 12 MB gives 0.25. A
                // zero total is skipped to avoid dividing by zero.
                if (!mCancelled && allExpectedSizeBytes > 0) {
                    mListener.issueLoadContextProgressedProcessing(IssueLoadContext.this,
                            (float) allBytesCurrentlyDownloaded / allExpectedSizeBytes);
                }
            }

            @Override
            public void onFinished(AdLoader adLoader, boolean failedToLoadAnyAd) {
                // Cleared so that a later cancel does not reach a loader that has finished.
                mAdLoader = null;
                // If no ad loaded, the issue is reported as having unprocessed ad pages.
                finishProcessing(issue, failedToLoadAnyAd);
            }
        });
        mAdLoader.startLoading();
    }

    private void finishProcessing(Issue issue, boolean hasUnprocessedAdPages) {
        if (mCancelled) {
            return;
        }
        // The bytes are the JSON the issue was parsed from. Values set later, such as the ads
        // path, are not in them.
        mListener.issueLoadContextFinishedProcessing(this, issue, issue.toJSONBytes(), hasUnprocessedAdPages);
        // Success is reported only after the processing result.
        mListener.issueLoadContextLoadSucceeded(this);
    }

    private void fail(Exception exception) {
        // After cancel the listener has already heard "cancelled", so failures are dropped.
        if (!mCancelled) {
            mListener.issueLoadContextLoadFailed(this, exception);
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        // getParentFile is null for a bare file name, and then there is no directory to create.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        // FileOutputStream replaces any earlier content, and the stream is closed even when the
        // write throws.
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
    }

    /**
     * Work for the executor. It returns the issue for the next step and may throw.
     */
    private interface Work {
        Issue run() throws Exception;
    }

    /**
     * The next step, run on the main thread with the issue from Work.
     */
    private interface Then {
        void run(Issue issue);
    }

    /** Runs [work] on the file-system executor and its result, or the failure, on the main thread. */
    private void onBackground(final Work work, final Then then) {
        // The try collects either a result or an exception, and the posted task picks between
        // them.
        mFileSystemExecutor.execute(() -> {
            Issue result = null;
            Exception error = null;
            try {
                result = work.run();
            } catch (Exception e) {
                error = e;
            }
            // Copies into final locals, because the posted lambda can only capture effectively
            // final variables.
            final Issue finalResult = result;
            final Exception finalError = error;
            mMainThreadHandler.post(() -> {
                // A cancel that lands between the post and this run drops both the result and the
                // error.
                if (mCancelled) {
                    return;
                }
                if (finalError != null) {
                    fail(finalError);
                } else {
                    then.run(finalResult);
                }
            });
        });
    }
}
