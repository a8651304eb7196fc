/*
 * Tracks one downloadable issue kept under a base directory: it starts or resumes its download,
 * extraction and processing through a load context built by the factory, saves progress to a state
 * JSON file, and prepares an issue view model so the reader activity can open it. Two copies of
 * the load state exist. The external one is read by callers and updated in tasks posted to
 * mCallbackHandler, and the internal clone is changed and saved in tasks run on the file-system
 * executor. Most load-context events pass executor first, then handler, and each hop re-checks
 * that its context is still current and that the object is not invalidated, so events from a
 * replaced or cancelled load are dropped. Preparation gathers listeners, loads the issue and its
 * file source on the executor, may restart processing when ads are missing, and then answers every
 * gathered listener once. loadMetadata restores a saved state before continueDownload or
 * continueProcessing can resume it.
 */
package fi.selbenix.editions.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.util.AtomicFile;


import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.InternalAccessor;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.SpeedTracker;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.editions.reader.editions.EditionsReaderActivity;
import fi.selbenix.editions.reader.editions.EditionsReaderConfiguration;
import fi.selbenix.editions.reader.loading.CommonBitmapManagerInfoLoadListener;
import fi.selbenix.editions.reader.loading.DataProcessor;
import fi.selbenix.editions.reader.loading.Factory;
import fi.selbenix.editions.reader.loading.IssueLoadContext;
import fi.selbenix.editions.reader.loading.TarIndex;
import fi.selbenix.editions.reader.model.Issue;
import fi.selbenix.editions.reader.model.IssueFileSource;
import fi.selbenix.editions.reader.model.view.IssueViewModel;
import fi.selbenix.editions.reader.model.view.SlotAdProcessor;
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycle;
import fi.selbenix.editions.reader.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;


import org.json.JSONException;
import org.json.JSONObject;

public class LibraryIssue {

    /**
     * Name of an empty marker file created in the base path once the download completes; only
     * whether the file exists matters.
     */
    public static final String IS_READY_FOR_PREPARATION_FILE_NAME = "readyToBePreparedForPresentation";
    private AdManager mAdManager;
    private URL mArchiveURL;
    /**
     * Root of every file for this issue: state.json, the download and ads directories, the
     * versioned archive, contents, metadata and issue JSON paths. invalidate sets it to null.
     */
    File mBasePath;
    /**
     * Handler of the looper that called startDownload, continueDownload, continueProcessing or the
     * first startPreparingForPresentation; the second hop of each load event, and every
     * preparation result, is posted here.
     */
    Handler mCallbackHandler;
    /**
     * Passed to the factory for both the archive and the metadata, and saved in state.json so that
     * a resumed load uses the same value.
     */
    private boolean mDataNeedsProcessing;
    /**
     * Runs the disk writes and the changes to mInternalState, so that this work stays off the
     * callback thread.
     */
    Executor mFileSystemExecutor;
    private Factory mFactory;
    /**
     * State handed out by getLoadState; changed by the public methods and by tasks on
     * mCallbackHandler. invalidate sets it to null.
     */
    LoadState mExternalState;
    /**
     * Volatile because executor tasks read it as well as the callback thread; once set to true it
     * is never reset.
     */
    volatile boolean mInvalidated;
    /**
     * Set by onPreparationEnded, even on failure, and cleared by cancel; isPreparedForPresentation
     * also requires an issue and a view model.
     */
    private boolean mIsPreparedForPresentation;
    IssueRenderingLifecycle mIssueRenderingLifecycle;
    Issue mIssue;
    /**
     * Key under which tar decryption values go into mTarKeyStore; invalidate clears it on the
     * executor.
     */
    String mIssueID;
    /**
     * Identity of the current load; every listener callback compares its context with this field,
     * so replacing or nulling it makes late callbacks from an old context do nothing.
     */
    IssueLoadContext mLoadContext;
    LoadDelegate mLoadDelegate;
    private URL mMetadataURL;
    /**
     * Non-null while a preparation is in flight; postLibraryIssuePrepared swaps it back to null
     * before it notifies the listeners.
     */
    Set<PreparationListener> mPendingPreparationListeners;
    /**
     * Clone of mExternalState taken when each load starts, then updated only in executor tasks; it
     * is what saveState writes.
     */
    LoadState mInternalState;
    /**
     * Stores a key and IV per issue ID: filled when the delegate's data processor carries both
     * values, and read by createTarIndex.
     */
    final TarKeyStore mTarKeyStore;
    private String mVariantName;
    private EditionsReaderConfiguration mEditionsReaderConfiguration;
    /**
     * First view model built by a successful preparation; reused for every later preparation and
     * for the reading intent.
     */
    private IssueViewModel mIssueViewModel;

    /**
     * Throws IllegalArgumentException when issueID, basePath, factory or fileSystemExecutor is
     * null. The external state starts INITIALIZED with a download speed of -1, the same value used
     * when no speed is known. Saved state is not read here; loadMetadata does that.
     */
    public LibraryIssue(
        String issueID,
        File basePath,
        AdManager adManager,
        Factory factory,
        Executor fileSystemExecutor,
        IssueRenderingLifecycle issueRenderingLifecycle,
        EditionsReaderConfiguration editionsReaderConfiguration,
        TarKeyStore tarKeyStore

    ) {
        if (issueID == null) {
            throw new IllegalArgumentException("issueID must not be null");
        }
        if (basePath == null) {
            throw new IllegalArgumentException("basePath must not be null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("factory must not be null");
        }
        if (fileSystemExecutor == null) {
            throw new IllegalArgumentException("fileSystemExecutor must not be null");
        }

        mIssueID = issueID;
        mAdManager = adManager;
        mFactory = factory;
        mBasePath = basePath;
        mFileSystemExecutor = fileSystemExecutor;
        mExternalState = new LoadState();
        mExternalState.setState(LoadState.State.INITIALIZED);
        mExternalState.setCurrentDownloadSpeed(-1.0F);
        mIssueRenderingLifecycle = issueRenderingLifecycle;
        mEditionsReaderConfiguration = editionsReaderConfiguration;
        mTarKeyStore = tarKeyStore;
    }

    /**
     * Deletes the download directory only when both the downloading and the extracting flags are
     * set. It runs after each of those flags flips and after loadMetadata, so whichever step
     * finishes second triggers the deletion.
     */
    final void checkForDeletingDownloadedArchiveFromState(LoadState state) {
        if (state.isDoneDownloading() && state.isDoneExtracting()) {
            Log.info("Deleting download path '" + this.getDownloadPath() + "'.");
            Helpers.deleteDirectory(this.getDownloadPath());
        }
    }

    /**
     * Runs on the callback thread with the result of startPreparingIssue. existingIssue being
     * non-null tells onPreparationEnded that an issue was already held when preparation began.
     */
    private void continuePreparation(Issue loadedIssue, final Issue existingIssue, Exception e) {
        if (mInvalidated) {
            return;
        }
        // An issue referring to any ad not yet stored in the ads container needs processing to run
        // again before it is shown.
        boolean isAnyAdMissing = isAnyAdMissing(loadedIssue);

        // Processing restarts only from PROCESSED, because continueProcessing requires
        // INITIALIZED. The pending listeners are kept and are answered later by
        // issueLoadContextIssueReadyToBeOpened or issueLoadContextLoadFailed. While still
        // PROCESSING, the running load is left alone and preparation ends now.
        if (isAnyAdMissing && (mExternalState.getState() == LoadState.State.PROCESSED)) {
            mExternalState.setState(LoadState.State.INITIALIZED);
            continueProcessing();
            return;
        }
        onPreparationEnded(loadedIssue, e, existingIssue != null);
    }

    /**
     * Returns false without a context when the ID or the base path is missing, or when the factory
     * returns null; every caller then reports a load failure. File names embed the versions, so
     * metadata version 7 gives metadata-7.xml and partial_issue-7.json, and archive version 3
     * gives archive-3.tar.
     */
    private boolean createLoadContext() {
        if (mIssueID == null) {
            Log.error("IssueID must be set");
            return false;
        }
        if (mBasePath == null) {
            Log.error("BasePath must be set");
            return false;
        }
        mLoadContext =
            mFactory.createIssueLoadContext(
                mIssueID,
                mArchiveURL,
                mExternalState.getArchiveDownloadSize(),
                getLoadState().getArchiveVersion(),
                mDataNeedsProcessing,
                mMetadataURL,
                mExternalState.getMetadataDownloadSize(),
                getLoadState().getMetadataVersion(),
                mDataNeedsProcessing,
                new File(mBasePath, "metadata-" + mExternalState.getMetadataVersion() + ".xml"),
                new File(mBasePath, "partial_issue-" + mExternalState.getMetadataVersion() + ".json"),
                getDownloadPath(),
                mBasePath,
                getAdsContainerPath(),
                getTarFile(),
                mIssueRenderingLifecycle
            );
        if (mLoadContext == null) {
            return false;
        }
        // The listener follows one pattern: check the context on the calling thread, update and
        // save mInternalState on the executor, then post to mCallbackHandler to mirror the change
        // into mExternalState and tell the delegate. The check is repeated at each hop because
        // cancel or invalidate may run between hops.
        mLoadContext.setListener(
            new IssueLoadContext.Listener() {
                // Created on the first response or the first progress report with bytes, and
                // discarded by cleanupDownload, so each load measures speed from scratch.
                SpeedTracker mSpeedTracker;

                // Must run on the main thread. Dropping mLoadContext makes every later callback
                // from the finished context fail its identity check. The download counters reset
                // to zero and the expected total to -1, meaning unknown.
                final void cleanupDownload() {
                    Assertions.assertMainThread();
                    mLoadContext = null;
                    mExternalState.setHasDownloadBegun(false);
                    mExternalState.setBytesDownloadedBeforeResume(0);
                    mExternalState.setTotalBytesDownloaded(0);
                    mExternalState.setExpectedTotalBytes(-1L);
                    mExternalState.setProcessingProgress(0);
                    clearInternalState();
                    mSpeedTracker = null;
                }

                // Shared by the start and resume callbacks; resumed only selects which delegate
                // notification is posted at the end.
                private void issueLoadContextStartedOrResumedDownload(final IssueLoadContext context, final Boolean resumed) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext != context || mInvalidated) {
                                    return;
                                }
                                // The begun flag is not part of state.json, so no save follows
                                // this change.
                                mInternalState.setHasDownloadBegun(true);
                                mCallbackHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadContext != context || mInvalidated) {
                                                return;
                                            }
                                            mExternalState.setHasDownloadBegun(true);
                                            if (resumed.booleanValue()) {
                                                postResumedDownload();
                                            } else {
                                                postStartedDownload();
                                            }
                                        }
                                    }
                                );
                            }
                        }
                    );
                }

                // Called synchronously by the load context. When the delegate's processor carries
                // both a key and an IV, they are stored under the issue ID so that createTarIndex
                // can open the archive later, even in a later session of this object. Without a
                // delegate, null is returned.
                @Override
                public DataProcessor issueLoadContextDataProcessor(IssueLoadContext context, boolean dataNeedProcessing) {
                    if (mLoadContext != context || mInvalidated) {
                        return null;
                    }
                    if (mLoadDelegate != null) {
                        DataProcessor imageDecrypt = mLoadDelegate.dataProcessorForLibraryIssue(LibraryIssue.this, dataNeedProcessing);
                        String imageDecryptKey = imageDecrypt.getKey();
                        String imageDecryptIV = imageDecrypt.getIv();
                        if (imageDecryptKey != null && imageDecryptIV != null) {
                            mTarKeyStore.put(mIssueID, imageDecryptKey, imageDecryptIV);
                        }
                        return imageDecrypt;
                    }
                    return null;
                }

                // Marks the download done, saves, and deletes the download directory if extraction
                // has also finished. It then creates the ready marker and finally mirrors the
                // flag, recomputes the state and notifies the delegate on the callback thread.
                @Override
                public void issueLoadContextDownloadComplete(final IssueLoadContext context) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext != context || mInvalidated) {
                                    return;
                                }
                                mInternalState.setDoneDownloading(true);
                                LibraryIssue.this.saveState();
                                checkForDeletingDownloadedArchiveFromState(mInternalState);
                                File fileNotPreparedIndicator = new File(mBasePath, IS_READY_FOR_PREPARATION_FILE_NAME);
                                try {
                                    // The exists check keeps an existing marker from being
                                    // reported as a failure. A failed creation is only logged and
                                    // does not stop the load.
                                    if (!fileNotPreparedIndicator.exists() && !fileNotPreparedIndicator.createNewFile()) {
                                        Log.error("Unable to create " + IS_READY_FOR_PREPARATION_FILE_NAME + " file");
                                    }
                                } catch (IOException exception) {
                                    Log.error("Error creating " + IS_READY_FOR_PREPARATION_FILE_NAME + " file:" + exception);
                                }
                                mCallbackHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadContext != context || mInvalidated) {
                                                return;
                                            }
                                            mExternalState.setDoneDownloading(true);
                                            LibraryIssue.updateStateAfterEvent(mExternalState);
                                            LibraryIssue.this.postDownloadCompleted();
                                        }
                                    }
                                );
                            }
                        }
                    );
                }

                // Same three hops as download completion. It may delete the download directory
                // when downloading had finished first, but sends no delegate notification.
                @Override
                public void issueLoadContextFinishedExtracting(final IssueLoadContext context) {
                    if (mLoadContext == context && !mInvalidated) {
                        mFileSystemExecutor.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadContext == context && !mInvalidated) {
                                        mInternalState.setDoneExtracting(true);
                                        LibraryIssue.this.saveState();
                                        checkForDeletingDownloadedArchiveFromState(mInternalState);
                                        mCallbackHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mLoadContext == context && !mInvalidated) {
                                                        mExternalState.setDoneExtracting(true);
                                                        LibraryIssue.updateStateAfterEvent(mExternalState);
                                                    }
                                                }
                                            }
                                        );
                                    }
                                }
                            }
                        );
                    }
                }

                // The issue JSON is written atomically to issue-<metadataVersion>.json before any
                // processing flag is set. state.json therefore claims processing is done only
                // after that file is in place.
                @Override
                public void issueLoadContextFinishedProcessing(final IssueLoadContext context, final Issue issue, final byte[] issueJSON, final boolean hasUnprocessedAdPages) {
                    if (mLoadContext == context && !mInvalidated) {
                        mFileSystemExecutor.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadContext == context && !mInvalidated) {
                                        AtomicFile issueJSONFile = new AtomicFile(getIssueJSONFile());
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            fileOutputStream = issueJSONFile.startWrite();
                                            fileOutputStream.write(issueJSON);
                                            issueJSONFile.finishWrite(fileOutputStream);
                                            mInternalState.setMandatoryPagesProcessed(true);
                                            mInternalState.setHasUnprocessedAdPages(hasUnprocessedAdPages);
                                            mInternalState.setDoneProcessing(true);
                                            saveState();
                                            mCallbackHandler.post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mLoadContext == context && !mInvalidated) {
                                                            mExternalState.setMandatoryPagesProcessed(true);
                                                            mExternalState.setHasUnprocessedAdPages(hasUnprocessedAdPages);
                                                            mExternalState.setDoneProcessing(true);
                                                            // If a different Issue instance is already held, the
                                                            // flags stay set but the state is not recomputed and
                                                            // the delegate is not told that processing
                                                            // completed.
                                                            if (mIssue != null && mIssue != issue) {
                                                                Log.error("Issue instances don't match");
                                                            } else {
                                                                updateStateAfterEvent(mExternalState);
                                                                postProcessingCompleted();
                                                            }
                                                        }
                                                    }
                                                }
                                            );
                                        } catch (IOException e) {
                                            Log.error("Failed saving issue.json to disk", e);
                                            IOUtils.failSilently(issueJSONFile, fileOutputStream);
                                            // failWrite discards the new partial file and leaves
                                            // any earlier issue JSON as it was.
                                            issueJSONFile.failWrite(fileOutputStream);
                                            final Exception exception = new Exception(e);
                                            // The failure is sent back to the callback thread and
                                            // goes through the normal failure path, which resets
                                            // the load and fails any pending preparation.
                                            mCallbackHandler.post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        issueLoadContextLoadFailed(context, exception);
                                                    }
                                                }
                                            );
                                        }
                                    }
                                }
                            }
                        );
                    }
                }

                // Fired once the mandatory pages are done. It stores the issue and tells the
                // rendering lifecycle about native-render variants. Listeners already waiting,
                // such as after continuePreparation restarted processing, are answered at once;
                // otherwise the delegate learns that startPreparingForPresentation may now be
                // called.
                @Override
                public void issueLoadContextIssueReadyToBeOpened(final IssueLoadContext context, final Issue issue) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext == context && !mInvalidated) {
                                    mInternalState.setMandatoryPagesProcessed(true);

                                    saveState();
                                    mCallbackHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoadContext != context || mInvalidated) {
                                                    return;
                                                }
                                                mExternalState.setMandatoryPagesProcessed(true);
                                                mIssue = issue;
                                                // Done on the callback thread here because this
                                                // issue never goes through startPreparingIssue,
                                                // which does the same on the executor.
                                                if (mIssue.isNativeRenderVariant() && mIssueRenderingLifecycle != null) {
                                                    mIssueRenderingLifecycle.loadedCommonBitmapManagerInfoForIssue(mIssue);
                                                }
                                                if (mPendingPreparationListeners != null) {
                                                    onPreparationEnded(mIssue, null, true);
                                                } else {
                                                    postIssueReadyForPreparation();
                                                }
                                            }
                                        }
                                    );
                                }
                            }
                        }
                    );
                }

                // Only forwards the event; cancel itself resets the state.
                @Override
                public void issueLoadContextLoadCancelled(IssueLoadContext context) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    postLoadCancelled();
                }

                // Handled synchronously on the calling thread, which must be the main thread
                // because of cleanupDownload. After this the state is INITIALIZED, so a new start
                // or continue call passes validation. Pending preparation listeners are answered
                // before the delegate hears of the failure: they fail unless an issue is already
                // held.
                @Override
                public void issueLoadContextLoadFailed(IssueLoadContext context, Exception exception) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    cleanupDownload();
                    mExternalState.setState(LoadState.State.INITIALIZED);
                    onPreparationEnded(null, exception, false);
                    postLoadFailed(exception);
                }

                // Saves the mandatory-pages flag, then on the callback thread marks the load
                // PROCESSED, drops the context and notifies the delegate.
                @Override
                public void issueLoadContextLoadSucceeded(final IssueLoadContext context) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext != context || mInvalidated) {
                                    return;
                                }
                                mInternalState.setMandatoryPagesProcessed(true);
                                saveState();
                                mCallbackHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadContext != context || mInvalidated) {
                                                return;
                                            }
                                            mExternalState.setMandatoryPagesProcessed(true);
                                            mExternalState.setState(LoadState.State.PROCESSED);
                                            mSpeedTracker = null;
                                            cleanupDownload();
                                            postLoadSucceeded();
                                        }
                                    }
                                );
                            }
                        }
                    );
                }

                @Override
                public void issueLoadContextMetadataDownloaded(IssueLoadContext context) {
                    // Metadata downloads need no handling here.
                }

                // The expected total is saved only when it is positive and differs from the stored
                // value, which limits disk writes. For example, a report of 1,000 of 50,000 bytes
                // with 50,000 already stored writes nothing.
                @Override
                public void issueLoadContextProgressedDownload(final IssueLoadContext context, final long totalBytesDownloaded, final long expectedTotalBytes) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext != context || mInvalidated) {
                                    return;
                                }
                                if (expectedTotalBytes > 0 && expectedTotalBytes != mInternalState.getExpectedTotalBytes()) {
                                    mInternalState.setExpectedTotalBytes(expectedTotalBytes);
                                    saveState();
                                }

                                mCallbackHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadContext != context || mInvalidated) {
                                                return;
                                            }
                                            // The tracker starts at the first report with a
                                            // positive byte count if no response created it
                                            // earlier.
                                            if (totalBytesDownloaded > 0) {
                                                if (mSpeedTracker == null) {
                                                    mSpeedTracker = new SpeedTracker();
                                                }
                                                mSpeedTracker.addCurrentByteCount(totalBytesDownloaded);
                                            }
                                            // -1 marks the speed as unknown when no tracker exists
                                            // yet, which is the same value the constructor uses.
                                            float currentSpeed =
                                                mSpeedTracker != null
                                                    ? (float) mSpeedTracker.getCurrentSpeed()
                                                    : -1.0F;
                                            mExternalState.setCurrentDownloadSpeed(currentSpeed);
                                            mExternalState.setTotalBytesDownloaded(totalBytesDownloaded);
                                            // A report with no known total, zero or less, leaves
                                            // the previous expected total in place.
                                            if (expectedTotalBytes > 0) {
                                                mExternalState.setExpectedTotalBytes(expectedTotalBytes);
                                            }
                                            postDownloadProgressed(totalBytesDownloaded, expectedTotalBytes);
                                        }
                                    }
                                );
                            }
                        }
                    );
                }

                // Progress is kept in memory only; state.json has no field for it, so nothing is
                // saved.
                @Override
                public void issueLoadContextProgressedProcessing(final IssueLoadContext context, final float processingProgress) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext != context || mInvalidated) {
                                    return;
                                }
                                mInternalState.setProcessingProgress(processingProgress);

                                mCallbackHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadContext != context || mInvalidated) {
                                                return;
                                            }
                                            mExternalState.setProcessingProgress(processingProgress);
                                        }
                                    }
                                );
                            }
                        }
                    );
                }

                // The first size reported wins, because startDownload resets the size to -1. With
                // the size at -1 and a report of 80,000,000, both the archive size and an unknown
                // expected total become 80,000,000, and a later report changes neither. The
                // delegate still hears of every report.
                @Override
                public void issueLoadContextReceivedRequiredArchiveDownloadSize(final IssueLoadContext context, final long archiveDownloadSize) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    mFileSystemExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadContext != context || mInvalidated) {
                                    return;
                                }
                                if (mInternalState.getArchiveDownloadSize() <= 0) {
                                    mInternalState.setArchiveDownloadSize(archiveDownloadSize);
                                }
                                if (mInternalState.getExpectedTotalBytes() <= 0) {
                                    mInternalState.setExpectedTotalBytes(mInternalState.getArchiveDownloadSize());
                                }
                                saveState();

                                mCallbackHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadContext != context || mInvalidated) {
                                                return;
                                            }
                                            if (mExternalState.getArchiveDownloadSize() <= 0) {
                                                mExternalState.setArchiveDownloadSize(archiveDownloadSize);
                                            }
                                            if (mExternalState.getExpectedTotalBytes() <= 0) {
                                                mExternalState.setExpectedTotalBytes(mExternalState.getArchiveDownloadSize());
                                            }
                                            postDownloadReceivedRequiredArchieDownloadSize(archiveDownloadSize);
                                        }
                                    }
                                );
                            }
                        }
                    );
                }

                // Runs synchronously. The tracker is kept if progress reports already created one,
                // and the byte count from before the resume is recorded for callers.
                @Override
                public void issueLoadContextReceivedResponse(IssueLoadContext context, boolean resumed, long bytesBeforeResume) {
                    if (mLoadContext != context || mInvalidated) {
                        return;
                    }
                    if (mSpeedTracker == null) {
                        mSpeedTracker = new SpeedTracker();
                    }
                    mExternalState.setBytesDownloadedBeforeResume(bytesBeforeResume);
                    postDownloadReceivedResponse(resumed, bytesBeforeResume);
                }

                // Only the resumed flag differs from issueLoadContextStartedDownload.
                @Override
                public void issueLoadContextResumedDownload(IssueLoadContext context) {
                    issueLoadContextStartedOrResumedDownload(context, true);
                }

                @Override
                public void issueLoadContextStartedDownload(IssueLoadContext context) {
                    issueLoadContextStartedOrResumedDownload(context, false);
                }
            }
        );
        return true;
    }

    /**
     * The internal state belongs to the executor thread, so it is cleared there, and only if no
     * newer load has replaced it in the meantime.
     */
    private void clearInternalState() {
        // The captured reference is compared on the executor. If cancel is followed at once by
        // startDownload, the new clone is in place before this task runs and survives; only the
        // state of the cleared load is dropped.
        final LoadState internalState = mInternalState;
        mFileSystemExecutor.execute(
            new Runnable() {
                @Override
                public void run() {
                    if (mInternalState == internalState) {
                        mInternalState = null;
                    }
                }
            }
        );
    }

    /**
     * Uses the key and IV stored while downloading, or nulls when none were stored. A failure to
     * build the index becomes an IOException, which startPreparingIssue turns into a failed
     * preparation.
     */
    private TarIndex createTarIndex(File tarFile) throws Exception {
        String key = null;
        String iv = null;
        TarKeyStore.Values value = mTarKeyStore.get(mIssueID);
        if (value != null) {
            key = value.getKey();
            iv = value.getIv();
        }
        TarIndex tarIndex = TarIndex.Companion.create(tarFile, key, iv);
        if (tarIndex == null) {
            throw new IOException("Could not create tar index");
        } else {
            return tarIndex;
        }
    }

    private File getAdsContainerPath() {
        return new File(mBasePath, "ads");
    }

    private File getDownloadPath() {
        return new File(mBasePath, "download");
    }

    /**
     * Returns null after invalidate or while the archive version is unknown, zero or less;
     * isReadyToBePreparedForPresentation depends on this. Archive version 3 gives contents-3.
     */
    private File getExtractionDirectory() {
        if (mBasePath == null || mExternalState.getArchiveVersion() <= 0) {
            return null;
        }
        return new File(mBasePath, "contents-" + mExternalState.getArchiveVersion());
    }

    /**
     * Named by the metadata version, so issue-7.json for version 7; a new metadata version never
     * reads an older issue file.
     */
    final File getIssueJSONFile() {
        return new File(mBasePath, "issue-" + mExternalState.getMetadataVersion() + ".json");
    }

    private File getStateFile() {
        return new File(mBasePath, "state.json");
    }

    private File getTarFile() {
        return new File(mBasePath, "archive-" + mExternalState.getArchiveVersion() + ".tar");
    }

    /**
     * Returns true at the first ad identifier that the ad manager has not stored in the ads
     * container; a null issue or an empty list returns false.
     */
    private boolean isAnyAdMissing(Issue issue) {
        if (issue != null) {
            ArrayList<String> adIdentifiers = issue.getAdIdentifiers();
            File adsContainerPath = getAdsContainerPath();
            for (String identifier : adIdentifiers) {
                if (!InternalAccessor.hasLoadedAdInternal(mAdManager, identifier, adsContainerPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each key is read with a JSONObject getter that throws if the key is missing, and the URLs
     * must parse or a MalformedURLException is thrown. A state written by another file format
     * version is rejected outright, and versions below the minimums fail the check at the end.
     */
    private void loadState(JSONObject jsonObject) throws JSONException, MalformedURLException {
        if (jsonObject.getInt("issueFileFormatVersion") != Issue.CURRENT_FILE_FORMAT_VERSION) {
            throw new IllegalArgumentException("Wrong issue file format version");
        }
        mIssueID = jsonObject.getString("issueID");
        mArchiveURL = new URL(jsonObject.getString("archiveURL"));
        mMetadataURL = new URL(jsonObject.getString("metadataURL"));
        mVariantName = jsonObject.getString("variantName");
        mDataNeedsProcessing = jsonObject.getBoolean("dataNeedsProcessing");
        mExternalState.setMetadataVersion(jsonObject.getInt("metadataVersion"));
        mExternalState.setArchiveVersion(jsonObject.getInt("archiveVersion"));
        mExternalState.setMetadataDownloadSize(jsonObject.getLong("metadataDownloadSize"));
        mExternalState.setArchiveDownloadSize(jsonObject.getLong("archiveDownloadSize"));
        mExternalState.setDoneDownloading(jsonObject.getBoolean("isDoneDownloading"));
        mExternalState.setDoneExtracting(jsonObject.getBoolean("isDoneExtracting"));
        mExternalState.setDoneProcessing(jsonObject.getBoolean("isDoneProcessing"));
        mExternalState.setExpectedTotalBytes(jsonObject.getLong("expectedTotalBytes"));
        mExternalState.setHasUnprocessedAdPages(jsonObject.getBoolean("hasUnprocessedAdPages"));
        if (
                mIssueID == null ||
                        mVariantName == null ||
                        mExternalState.getMetadataVersion() < Issue.METADATA_VERSION_MINIMUM ||
                        mExternalState.getArchiveVersion() < Issue.ARCHIVE_VERSION_MINIMUM) {
            Log.error("Invalid state JSON '" + jsonObject + "'.");
            throw new IllegalArgumentException("Invalid state JSON is missing/has invalid params");
        }
    }

    /**
     * Runs on the main thread and does nothing when no listeners are pending, for example after
     * cancel. An issue already held is kept over the one passed in; a mismatch only logs a
     * warning. With no issue at all, the listeners fail with e.
     */
    final void onPreparationEnded(Issue issue, Exception e, boolean issueMayHaveBeenCleared) {
        Assertions.assertMainThread();
        if (mPendingPreparationListeners == null) {
            return;
        }
        mIsPreparedForPresentation = true;
        if (mIssue == null) {
            if (issueMayHaveBeenCleared) {
                Log.warn("Issue was cleared behind our back.");
            }
            mIssue = issue;
        } else if (mIssue != issue) {
            Log.warn("Issue changed behind our back.");
        }
        boolean success = mIssue != null;
        if (!success) {
            postLibraryIssuePrepared(null, e);
            return;
        }
        if (mIssue.isNativeRenderVariant() && mIssueRenderingLifecycle != null) {
            mIssueRenderingLifecycle.loadedCommonBitmapManagerInfoForIssue(mIssue);
        }
        // This view model may be replaced in postLibraryIssuePrepared by one kept from an earlier
        // preparation.
        IssueViewModel issueViewModel = new IssueViewModel(mIssue);
        // With an ad slot and dynamic ads turned off, the slot is filled first and the listeners
        // are answered from the processor's completion callback; otherwise they are answered at
        // once.
        if (mIssue.getAdSlotName() != null && !mEditionsReaderConfiguration.getUseDynamicAds()) {
            SlotAdProcessor.processAdSlot(
                    mAdManager,
                    issueViewModel,
                    () -> postLibraryIssuePrepared(issueViewModel, e)
            );
        } else {
            postLibraryIssuePrepared(issueViewModel, e);
        }
    }

    /**
     * This and the other post methods below drop the notification once the object is invalidated,
     * and do nothing when no delegate is set.
     */
    final void postDownloadCompleted() {
        if (!mInvalidated) {
            Log.info("Download complete.");
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueDownloadCompleted(this);
            }
        }
    }

    final void postDownloadProgressed(long totalBytesDownloaded, long expectedTotalBytes) {
        if (!mInvalidated && mLoadDelegate != null) {
            mLoadDelegate.libraryIssueDownloadProgressed(this, totalBytesDownloaded, expectedTotalBytes);
        }
    }

    final void postDownloadReceivedRequiredArchieDownloadSize(long archiveDownloadSize) {
        if (!mInvalidated && mLoadDelegate != null) {
            mLoadDelegate.libraryIssueReceivedRequiredArchiveDownloadSize(this, archiveDownloadSize);
        }
    }

    final void postDownloadReceivedResponse(boolean resumed, long bytesBeforeResume) {
        if (!mInvalidated) {
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueReceivedResponse(this, resumed, bytesBeforeResume);
            }
        }
    }

    /**
     * Still notifies the delegate when the readiness check fails; the mismatch is only logged.
     */
    final void postIssueReadyForPreparation() {
        if (!mInvalidated) {
            if (!isReadyToBePreparedForPresentation()) {
                Log.error("Posting libraryIssueReadyForPresentationPreparation when not actually ready.");
            }
            Log.info("Issue ready for presentation.");
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueReadyForPresentationPreparation(this);
            }
        }
    }

    /**
     * Only the first successful view model is kept for the life of this object; a later preparation
     * (the issue opened again) hands its listeners that one.
     */
    private void postLibraryIssuePrepared(IssueViewModel issueViewModel, Exception exception) {
        if (issueViewModel != null && mIssueViewModel == null) {
            mIssueViewModel = issueViewModel;
        } else if (mIssueViewModel != null) {
            issueViewModel = mIssueViewModel;
        }
        // The set is detached before the loop, so a listener that calls
        // startPreparingForPresentation from its callback starts a fresh round instead of changing
        // the set being iterated.
        Set<PreparationListener> listeners = mPendingPreparationListeners;
        mPendingPreparationListeners = null;
        if (listeners != null) {
            for(PreparationListener listener : listeners) {
                // Success means a view model exists, whether built now or kept from before; each
                // listener gets exactly one of the two calls.
                if (issueViewModel != null) {
                    listener.onLibraryIssuePrepared(this);
                } else {
                    listener.onLibraryIssuePreparationFailed(this, exception);
                }
            }
        }
    }

    final void postLoadCancelled() {
        if (!mInvalidated) {
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueLoadCancelled(this);
            }
        }
    }

    final void postLoadFailed(Exception e) {
        if (!mInvalidated) {
            Log.error("Issue load failed with error '" + e + "'.");
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueLoadFailed(this, e);
            }
        }
    }

    final void postLoadSucceeded() {
        if (!mInvalidated) {
            Log.info("Issue load succeeded.");
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueLoadSucceeded(this);
            }
        }
    }

    final void postProcessingCompleted() {
        if (!mInvalidated) {
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueFinishedProcessing(this);
            }
        }
    }

    final void postResumedDownload() {
        if (!mInvalidated) {
            Log.info("Issue download resumed.");
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueResumedDownload(this);
            }
        }
    }

    final void postStartedDownload() {
        if (!mInvalidated) {
            Log.info("Issue download began.");
            if (mLoadDelegate != null) {
                mLoadDelegate.libraryIssueStartedDownload(this);
            }
        }
    }

    /**
     * Serializes mInternalState, so it must run where that field is owned, on the executor.
     * AtomicFile means a reader sees either the old or the new complete file. Any failure is only
     * logged, leaving the previous file on disk.
     */
    final void saveState() {
        try {
            String representationContent = stateJSONRepresentation().toString();
            AtomicFile stateJsonFile = new AtomicFile(getStateFile());
            FileOutputStream fileOutputStream = stateJsonFile.startWrite();
            fileOutputStream.write(representationContent.getBytes());
            stateJsonFile.finishWrite(fileOutputStream);
        } catch (Exception e) {
            Log.error("Saving state failed", e);
        }
    }

    /**
     * The issue held when this is called is reused; otherwise the issue JSON is loaded. A tar
     * archive on disk is read through a tar index, and otherwise the versioned contents directory
     * is used. Any exception ends with the error set and the issue possibly null, and both go to
     * continuePreparation on the callback thread.
     */
    private void startPreparingIssue() {
        final Issue existingIssue = mIssue;
        mFileSystemExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Issue issue = null;
                Exception error = null;
                try {
                    issue = existingIssue;
                    if (issue == null) {
                        // Only a freshly loaded issue needs its ads container path set
                        issue = Issue.loadIssue(getIssueJSONFile());
                        issue.setAdsContainerPath(getAdsContainerPath());
                    }
                    // A file source is attached only once per Issue instance, so a reused issue
                    // skips the tar index.
                    if (issue.getIssueFileSource() == null) {
                        File tarFile = getTarFile();
                        IssueFileSource fileSource = null;
                        if (tarFile.exists()) {
                            TarIndex index = createTarIndex(tarFile);
                            fileSource = new IssueFileSource(mBasePath, index);
                        } else {
                            File extractionDirectory = getExtractionDirectory();
                            if (extractionDirectory == null) {
                                throw new Exception("Extraction directory is null");
                            }
                            fileSource = new IssueFileSource(extractionDirectory);
                        }
                        issue.setIssueFileSource(fileSource);
                    }
                    // The reflow sidecar is matched against the package version the issue was read from.
                    issue.setPackageVersion(getLoadState().getArchiveVersion());
                    if (issue.isNativeRenderVariant() && mIssueRenderingLifecycle != null) {
                        mIssueRenderingLifecycle.loadedCommonBitmapManagerInfoForIssue(issue);
                    }
                } catch (Exception e) {
                    error = new Exception(e);
                    Log.error("Reading existing issue failed", e);
                }
                final Issue finalIssue = issue;
                final Exception finalError = error;
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        continuePreparation(finalIssue, existingIssue, finalError);
                    }
                });
            }
        });
    }

    /**
     * The identity fields come from this object and the progress fields from mInternalState. The
     * keys match those read by loadState, while mandatory pages, the begun flag and processing
     * progress are not stored.
     */
    private JSONObject stateJSONRepresentation() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("issueID", mIssueID);
        jsonObject.put("archiveURL", mArchiveURL.toString());
        jsonObject.put("metadataURL", mMetadataURL.toString());
        jsonObject.put("variantName", mVariantName);
        jsonObject.put("issueFileFormatVersion", Issue.CURRENT_FILE_FORMAT_VERSION);
        jsonObject.put("dataNeedsProcessing", mDataNeedsProcessing);
        jsonObject.put("metadataVersion", mInternalState.getMetadataVersion());
        jsonObject.put("archiveVersion", mInternalState.getArchiveVersion());
        jsonObject.put("metadataDownloadSize", mInternalState.getMetadataDownloadSize());
        jsonObject.put("archiveDownloadSize", mInternalState.getArchiveDownloadSize());
        jsonObject.put("isDoneDownloading", mInternalState.isDoneDownloading());
        jsonObject.put("isDoneExtracting", mInternalState.isDoneExtracting());
        jsonObject.put("isDoneProcessing", mInternalState.isDoneProcessing());
        jsonObject.put("expectedTotalBytes", mInternalState.getExpectedTotalBytes());
        jsonObject.put("hasUnprocessedAdPages", mInternalState.hasUnprocessedAdPages());
        return jsonObject;
    }

    /**
     * Derives the state from the three flags. Downloaded, extracted and processed gives PROCESSED.
     * Downloaded but not processed gives PROCESSING even while extraction is still running.
     * Nothing downloaded gives DOWNLOADING.
     */
    static void updateStateAfterEvent(LoadState state) {
        if (state.isDoneDownloading() && state.isDoneExtracting() && state.isDoneProcessing()) {
            state.setState(LoadState.State.PROCESSED);
        } else if (state.isDoneDownloading() && !state.isDoneProcessing()) {
            state.setState(LoadState.State.PROCESSING);
        } else if (state.isDoneDownloading() && state.isDoneExtracting()) {
            state.setState(LoadState.State.INITIALIZED);
        } else {
            state.setState(LoadState.State.DOWNLOADING);
        }
    }

    /**
     * Throws instead of logging: IllegalStateException unless the state is INITIALIZED with no
     * active context, and IllegalArgumentException for a missing URL or variant name or for a
     * version below its minimum.
     */
    private void validateValuesNeededForDownload(URL archiveURL, URL metadataURL, int archiveVersion, int metadataVersion, String variantName) {
        if (mExternalState == null || mExternalState.getState() != LoadState.State.INITIALIZED) {
            throw new IllegalStateException("State != INITIALIZED");
        } else if (mLoadContext != null) {
            throw new IllegalStateException("LoadContext isn't null");
        } else if (archiveURL == null) {
            throw new IllegalArgumentException("archiveURL is null");
        } else if (metadataURL == null) {
            throw new IllegalArgumentException("metadataURL is null");
        } else if (archiveVersion < Issue.ARCHIVE_VERSION_MINIMUM) {
            throw new IllegalArgumentException("Archive version must be more than minimum archive version");
        } else if (metadataVersion < Issue.METADATA_VERSION_MINIMUM) {
            throw new IllegalArgumentException("Metadata version must be more than minimum metadata version");
        } else if (variantName == null) {
            throw new IllegalArgumentException("Variant name is null");
        }
    }

    /**
     * Does nothing when idle or PROCESSED. Otherwise it cancels and drops the context, forgets the
     * pending preparation listeners without calling them, and returns to INITIALIZED. The download
     * counters in the external state keep their values.
     */
    public void cancel() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
        } else {
            if (mExternalState.getState() == LoadState.State.INITIALIZED || mExternalState.getState() == LoadState.State.PROCESSED) {
                return;
            }
            if (mLoadContext != null) {
                mLoadContext.cancel();
                mLoadContext = null;
            }
            mIsPreparedForPresentation = false;
            mPendingPreparationListeners = null;
            clearInternalState();
            mExternalState.setState(LoadState.State.INITIALIZED);
        }
    }

    /**
     * Resumes with the URLs, versions and variant restored by loadMetadata, or left by an earlier
     * startDownload. A bad state or missing values throw from validateValuesNeededForDownload.
     */
    public void continueDownload() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return;
        }
        if (mExternalState == null) {
            Log.error("External state is null.");
            return;
        }
        validateValuesNeededForDownload(mArchiveURL, mMetadataURL, mExternalState.getArchiveVersion(), mExternalState.getMetadataVersion(), mVariantName);
        mCallbackHandler = AndroidVersionUtils.currentLooperHandler();
        mExternalState.setState(LoadState.State.DOWNLOADING);
        // The clone is taken after the state becomes DOWNLOADING and before the context exists, so
        // the executor tasks the listener queues always find a matching internal state.
        mInternalState = (LoadState) mExternalState.clone();
        if (createLoadContext()) {
            mLoadContext.continueDownload();
        } else {
            postLoadFailed(new Exception("could not create issue load context"));
        }
    }

    /**
     * Unlike continueDownload, a failed precondition is only logged and the method returns without
     * starting anything. The download must be complete; extraction is not checked here.
     */
    public void continueProcessing() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            Log.error("Invalidated");
            return;
        }
        if (mExternalState.getState() != LoadState.State.INITIALIZED) {
            Log.error("State != INITIALIZED");
            return;
        } else if (mLoadContext != null) {
            Log.error("LoadContext isn't null");
        } else if (mArchiveURL == null) {
            Log.error("archiveURL is null");
        } else if (mMetadataURL == null) {
            Log.error("metadataURL is null");
        } else if (mVariantName == null) {
            Log.error("Variant name is null");
        } else if (!mExternalState.isDoneDownloading()) {
            Log.error("Download isn't done yet.");
        } else {

            mCallbackHandler = AndroidVersionUtils.currentLooperHandler();
            mExternalState.setState(LoadState.State.PROCESSING);
            mInternalState = (LoadState) mExternalState.clone();
            if (createLoadContext()) {
                mLoadContext.continueProcessing();
            } else {
                postLoadFailed(new Exception("could not create issue load context"));
            }
        }
    }

    public File getBasePath() {
        return mBasePath;
    }

    /**
     * Exposes the rendering lifecycle through its listener interface; the result is null when no
     * lifecycle was given.
     */
    public CommonBitmapManagerInfoLoadListener getCommonBitmapManagerInfoLoadListener() {
        return mIssueRenderingLifecycle;
    }

    /**
     * Returns the live external state object, not a snapshot, so callers see later changes; it is
     * null after invalidate.
     */
    public LoadState getLoadState() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return null;
        }
        return mExternalState;
    }

    public Intent intentForReadingActivity(Context context, AnalyticsListener analyticsListener) {
        return intentForReadingActivity(context, analyticsListener, null);
    }

    /**
     * Returns null unless the issue is prepared and a view model and a rendering lifecycle exist.
     * The presentation info is registered with the EditionsReader instance, and only its
     * identifier travels in the intent extra.
     */
    public Intent intentForReadingActivity(Context context, AnalyticsListener analyticsListener, String articleId) {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return null;
        }
        if (!isPreparedForPresentation()) {
            Log.error("LibraryIssue isn't prepared for presentation");
            return null;
        }

        if (mIssueViewModel == null) {
            Log.error("No IssueViewModel!");
            return null;
        }
        if (mIssueRenderingLifecycle == null) {
            Log.error("No IssueRenderingLifecycle available");
            return null;
        }

        EditionsReader.IssuePresentationInfo issuePresentationInfo =
                new EditionsReader.IssuePresentationInfo(mIssueViewModel, mIssueRenderingLifecycle);
        if (analyticsListener != null) {
            issuePresentationInfo.addAnalyticsListener(analyticsListener);
        }
        EditionsReader editionsReader = EditionsReader.getInstance();
        String presentationIdentifier = editionsReader.insertNewPresentationInfo(issuePresentationInfo);
        Intent intent = new Intent(context, EditionsReaderActivity.class);
        intent.putExtra("MaggioReaderIssuePresentationIdentifier", presentationIdentifier);
        return intent;
    }

    /**
     * Cannot be undone: the references are dropped and any load is cancelled. After this, most
     * public methods log and return null, false or nothing. The ID and the internal state are
     * cleared on the executor, the thread that uses them.
     */
    public void invalidate() {
        if (!mInvalidated) {
            mInvalidated = true;
            mBasePath = null;
            mAdManager = null;
            mFactory = null;
            mLoadDelegate = null;
            if (mLoadContext != null) {
                mLoadContext.cancel();
                mLoadContext = null;
            }
            mExternalState = null;
            mFileSystemExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        mIssueID = null;
                        mInternalState = null;
                    }
                }
            );
        }
    }

    /**
     * True when idle, when downloading or extraction is unfinished, and when saved download info
     * exists. A state loaded as downloaded but not extracted qualifies.
     */
    public boolean isDownloadContinuable() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return false;
        }
        boolean loading = isLoading();
        boolean notFullyDownloaded = !mExternalState.isDoneDownloading() || !mExternalState.isDoneExtracting();
        boolean hasDownloadInfo = mExternalState.getMetadataVersion() > 0 && mArchiveURL != null && mMetadataURL != null;
        return !loading && notFullyDownloaded && hasDownloadInfo;
    }

    /**
     * True only for an issue that has never been started: idle, with metadata version 0, no URLs,
     * no begun download and no completion flags.
     */
    public boolean isDownloadStartable() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return false;
        }
        boolean loading = isLoading();
        boolean doneDownloading = mExternalState.isDoneDownloading();
        boolean doneExtracting = mExternalState.isDoneExtracting();
        boolean metaVersionAreZero = mExternalState.getMetadataVersion() == 0 && mArchiveURL == null && mMetadataURL == null;
        boolean downloadBegun =  mExternalState.hasDownloadBegun();
        return !loading && !doneDownloading && !doneExtracting && metaVersionAreZero && !downloadBegun;
    }

    /**
     * Any state other than INITIALIZED or INVALID, PROCESSED included, counts as loading.
     */
    public boolean isLoading() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return false;
        }
        return mExternalState.getState() != LoadState.State.INITIALIZED && mExternalState.getState() != LoadState.State.INVALID;
    }

    public boolean isPreparedForPresentation() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return false;
        }
        return mIsPreparedForPresentation && mIssue != null && mIssueViewModel != null;
    }

    /**
     * True when idle, downloaded and extracted, with processing or ad pages left and download info
     * present. loadMetadata marks a fully flagged state PROCESSED, which counts as loading, so
     * leftover ad pages alone do not qualify after a restore.
     */
    public boolean isProcessingContinuable() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return false;
        }
        boolean loading = isLoading();
        boolean doneDownloading = mExternalState.isDoneDownloading();
        boolean doneExtracting = mExternalState.isDoneExtracting();
        boolean processingUnfinished = !mExternalState.isDoneProcessing() || mExternalState.hasUnprocessedAdPages();
        boolean hasDownloadInfo = mExternalState.getMetadataVersion() > 0 && mArchiveURL != null && mMetadataURL != null;
        return !loading && doneDownloading && doneExtracting && processingUnfinished && hasDownloadInfo;
    }

    /**
     * Needs a positive archive version, and either PROCESSING with the mandatory pages done or
     * PROCESSED; a restored, fully processed issue qualifies without loading.
     */
    public boolean isReadyToBePreparedForPresentation() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return false;
        }
        boolean hasExtractionDirectory = getExtractionDirectory() != null;
        boolean processing = mExternalState.getState() == LoadState.State.PROCESSING;
        boolean mandatoryPagesProcessed = mExternalState.areMandatoryPagesProcessed();
        boolean processingWithMandatoryPages = processing && mandatoryPagesProcessed;
        boolean processed = mExternalState.getState() == LoadState.State.PROCESSED;
        return hasExtractionDirectory && (processingWithMandatoryPages || processed);
    }

    /**
     * Returns the failure instead of throwing, and null on success. The issue JSON, if present, is
     * parsed only to check that it loads, and the result is discarded. With download and
     * extraction done but processing not done, the state becomes INITIALIZED, the download
     * directory is deleted and null is returned. Processing marked done without a finished
     * download returns "Invalid state".
     */
    public Exception loadMetadata() {
        try {
            File stateFile = getStateFile();
            InputStream fileInputStream = new FileInputStream(stateFile);
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            String jsonString = new String(buffer);
            loadState(new JSONObject(jsonString));
        } catch (Exception e) {
            Log.error("loadMetadata failed", e);
            return new Exception(e);
        }
        File issueJSONFile = getIssueJSONFile();
        boolean issueJSONExists = issueJSONFile.exists();
        if (!issueJSONExists && mExternalState.getState() == LoadState.State.PROCESSED) {
            return new Exception("Issue json missing");
        } else if (issueJSONExists) {
            try {
                Issue.loadIssue(issueJSONFile);
            } catch (Exception e) {
                Log.error("loadMetadata failed", e);
                return new Exception(e);
            }
        }
        if (mExternalState.isDoneDownloading() && mExternalState.isDoneExtracting() && mExternalState.isDoneProcessing()) {
            mExternalState.setState(LoadState.State.PROCESSED);
        } else {
            mExternalState.setState(LoadState.State.INITIALIZED);
        }
        if (!mExternalState.isDoneProcessing() || mExternalState.isDoneDownloading()) {
            checkForDeletingDownloadedArchiveFromState(mExternalState);
            return null;
        } else {
            return new Exception("Invalid state");
        }
    }

    public void setLoadDelegate(LoadDelegate loadDelegate) {
        mLoadDelegate = loadDelegate;
    }

    /**
     * Starts a fresh load: both download sizes are -1 until the load context reports them. Invalid
     * arguments or a non-idle state throw from validateValuesNeededForDownload before any field
     * changes.
     */
    public void startDownload(URL archiveURL, URL metadataURL, int archiveVersion, int metadataVersion, String variantName, boolean dataNeedsProcessing)  {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return;
        }
        if (mExternalState == null) {
            Log.error("External state is null.");
            return;
        }
        validateValuesNeededForDownload(archiveURL, metadataURL, archiveVersion, metadataVersion, variantName);
        mCallbackHandler = AndroidVersionUtils.currentLooperHandler();
        mArchiveURL = archiveURL;
        mMetadataURL = metadataURL;
        mVariantName = variantName;
        mDataNeedsProcessing = dataNeedsProcessing;
        mExternalState.setState(LoadState.State.DOWNLOADING);
        mExternalState.setArchiveVersion(archiveVersion);
        mExternalState.setMetadataVersion(metadataVersion);
        mExternalState.setArchiveDownloadSize(-1);
        mExternalState.setMetadataDownloadSize(-1);
        mInternalState = (LoadState) mExternalState.clone();
        if (createLoadContext()) {
            mLoadContext.startDownload();
        } else {
            postLoadFailed(new Exception("could not create issue load context"));
        }
    }

    /**
     * Requires a non-null listener and an issue ready for preparation. A listener added while a
     * round is running joins that round, and the HashSet means a listener added twice is answered
     * once.
     */
    public void startPreparingForPresentation(PreparationListener preparationListener) {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return;
        }
        if (preparationListener == null) {
            throw new IllegalArgumentException("PreparationListener must not be null");
        }
        if (!isReadyToBePreparedForPresentation()) {
            Log.error("While issue is being loaded, this method must be called after libraryIssueReadyForPresentationPreparation() has been called");
            return;
        }
        if (mCallbackHandler == null) {
            mCallbackHandler = AndroidVersionUtils.currentLooperHandler();
        }
        boolean isPreparationRunning = mPendingPreparationListeners != null;
        if (mPendingPreparationListeners == null) {
            mPendingPreparationListeners = new HashSet<>();
        }
        mPendingPreparationListeners.add(preparationListener);
        if (isPreparationRunning) {
            return;
        }
        // Results for an issue already prepared are still posted, so the listener is never called
        // from inside this method.
        if (isPreparedForPresentation()) {
            if (mIssue != null) {
                Issue issue = mIssue;
                mCallbackHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            onPreparationEnded(issue, null, true);
                        }
                    }
                );
            } else {
                Log.error("Is prepared, but still doesn't have issue");
            }
        } else {
            startPreparingIssue();
        }
    }

    @Override
    public String toString() {
        return "LibraryIssue{"
                + "mIssueID='"
                + mIssueID
                + '\''
                + ", mBasePath="
                + mBasePath
                + ", mAdManager="
                + mAdManager
                + ", mFactory="
                + mFactory
                + ", mFileSystemExecutor="
                + mFileSystemExecutor
                + ", mInvalidated="
                + mInvalidated
                + ", mLoadDelegate="
                + mLoadDelegate
                + ", mExternalState="
                + mExternalState
                + ", mInternalState="
                + mInternalState
                + ", mIssue="
                + mIssue
                + ", mCallbackHandler="
                + mCallbackHandler
                + ", mLoadContext="
                + mLoadContext
                + ", mArchiveURL="
                + mArchiveURL
                + ", mMetadataURL="
                + mMetadataURL
                + ", mVariantName='"
                + mVariantName
                + '\''
                + ", mDataNeedsProcessing="
                + mDataNeedsProcessing
                + ", mIsPreparedForPresentation="
                + mIsPreparedForPresentation
                + ", mPendingPreparationListeners="
                + mPendingPreparationListeners
                + '}';
    }

    /**
     * Removes only this issue's ads container through the ad manager; nothing else under the base
     * path is deleted here.
     */
    public void willBeDeleted() {
        if (mInvalidated) {
            Log.error("Invalidated '" + this + "'.");
            return;
        }
        if (mAdManager != null) {
            InternalAccessor.deleteContainerInternal(mAdManager, getAdsContainerPath());
        }
    }

    /**
     * Most notifications arrive through mCallbackHandler. dataProcessorForLibraryIssue, received
     * response, cancelled and failed are called directly from the load context callback, and none
     * are sent after invalidate.
     */
    public interface LoadDelegate {
        DataProcessor dataProcessorForLibraryIssue(LibraryIssue issue, boolean dataNeedsProcessing);

        void libraryIssueDownloadCompleted(LibraryIssue issue);

        void libraryIssueDownloadProgressed(LibraryIssue issue, long totalBytesDownloaded, long expectedTotalBytes);

        void libraryIssueFinishedProcessing(LibraryIssue issue);

        void libraryIssueLoadCancelled(LibraryIssue issue);

        void libraryIssueLoadFailed(LibraryIssue issue, Exception e);

        void libraryIssueLoadSucceeded(LibraryIssue issue);

        void libraryIssueReadyForPresentationPreparation(LibraryIssue issue);

        void libraryIssueReceivedRequiredArchiveDownloadSize(LibraryIssue issue, long requiredArchiveDownloadSize);

        void libraryIssueReceivedResponse(LibraryIssue issue, boolean resumed, long bytesBeforeResume);

        void libraryIssueResumedDownload(LibraryIssue issue);

        void libraryIssueStartedDownload(LibraryIssue issue);
    }

    /**
     * Each listener in a preparation round receives exactly one of these calls; listeners dropped
     * by cancel receive neither.
     */
    public interface PreparationListener {
        void onLibraryIssuePreparationFailed(LibraryIssue issue, Exception e);

        void onLibraryIssuePrepared(LibraryIssue issue);
    }
}
