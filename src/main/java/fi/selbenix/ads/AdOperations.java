/*
 * Loads ads into container directories, tracks their state in a shared AdStates registry, and
 * deletes them again. Registry updates and listener callbacks run on the main thread. Downloading
 * goes through an external download queue, while unzipping, copying and directory deletion run on
 * a private background HandlerThread; each background result is posted back to the main thread
 * before the state changes. When an ad with the same UUID is already downloading or copying, the
 * new request waits in a deferred list and is replayed through loadAd when an operation finishes.
 * A copy marks its source container as busy, so deleteContainer waits until the copy is done.
 */
package fi.selbenix.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Unzip;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class AdOperations {

    private final AdManager mAdManager;
    private final Handler mBackgroundThreadHandler;
    private final AdStates mAdStates;
    private final IUrlDownloadQueue mDownloadQueue;
    private final Handler mMainThreadHandler;

    /**
     * Source container of the copy in progress, or null. It is written on the background thread
     * and read by waitUntilContainerIsFree on the calling thread, so it is volatile.
     */
    private volatile File mBlockingContainerDir;
    /**
     * Ads waiting for another ad with the same UUID to finish downloading or copying. The list is
     * touched only from main-thread code paths and is served first in, first out.
     */
    private final List<Ad> mDeferredAds = new ArrayList<>();

    /**
     * Starts one dedicated background thread per instance; all file work posted to
     * mBackgroundThreadHandler runs there one task at a time, in order.
     */
    public AdOperations(AdManager adManager, AdStates adStates, IUrlDownloadQueue downloadQueue) {
        mAdManager = adManager;
        HandlerThread thread = new HandlerThread("fi.selbenix.ads.adoperations");
        thread.start();
        mBackgroundThreadHandler = new Handler(thread.getLooper());
        // The first task queued on the new thread lowers its priority, so it runs before any file
        // work.
        mBackgroundThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }
        });
        mAdStates = adStates;
        mDownloadQueue = downloadQueue;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called on the main thread once a download has succeeded. It unzips on the background thread,
     * then goes back to the main thread to mark the ad EXISTS or drop it, and to start the next
     * deferred ad.
     */
    private void adDownloaded(final Ad ad, final URLDownload download) {
        Log.debug("Downloaded file with length: " + download.getReceivedTotalLength());

        mBackgroundThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                File destinationFile = download.getDestinationFile();
                // This early return happens on the background thread, before any main-thread work
                // is posted.
                if (destinationFile == null) {
                    Log.error("Destination file is null!");
                    return;
                }
                boolean unzippedSuccessfully = unzipAd(destinationFile, ad);
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unzippedSuccessfully) {
                            mAdStates.setState(AdState.EXISTS, ad.getUuid(), ad.getContainerDir());
                            mAdManager.postOnLoaded(ad.getIdentifier(), ad.getContainerDir());
                        } else {
                            Log.error("Unzip failed for ad '" + ad + "'.");
                            mAdStates.removeAd(ad.getUuid(), ad.getContainerDir());
                            mAdManager.postOnLoadFailed(ad.getIdentifier(), ad.getContainerDir());
                        }
                        checkForDeferredAds();
                    }
                });
            }
        });
    }

    /**
     * True when the registry no longer holds an ad for this identifier and container, or when the
     * ad's UUID is marked DELETED.
     */
    private boolean adHasBeenDeleted(Ad ad) {
        Ad existingAd = mAdStates.getAd(ad.getIdentifier(), ad.getContainerDir());
        AdState state = mAdStates.getState(ad.getUuid());

        return existingAd == null || (state == AdState.DELETED);
    }

    /**
     * Returns true after cancelling the download, so the caller can report a failed load.
     */
    private boolean cancelDownloadIfNeeded(URLDownload download, Ad ad) {
        if (adHasBeenDeleted(ad)) {
            Log.debug("Ad no longer exists.");
            download.cancel();
            return true;
        }
        return false;
    }

    /**
     * Replays at most one deferred ad per call. If that ad's UUID is still busy, loadAd defers it
     * again.
     */
    private void checkForDeferredAds() {
        if (mDeferredAds.isEmpty()) {
            return;
        }

        Log.debug("Deferred ads exist.");
        Ad ad = mDeferredAds.remove(0);
        loadAd(ad.getUuid(), ad.getIdentifier(), ad.getRemoteURL(), ad.getContainerDir());
    }

    /**
     * Must run on the main thread, because it changes registry state before handing the file copy
     * to the background thread.
     */
    private void copyExistingAd(final Ad adToCopy, final Ad newAd) {
        // Set before the copy is queued, so a deleteContainer call on the source container blocks
        // from now on.
        mBlockingContainerDir = adToCopy.getContainerDir();

        Log.debug("Copying ad from '" + adToCopy.getContainerDir() + "' to '" + newAd.getContainerDir() + "'...");
        mAdStates.setState(AdState.COPYING, newAd.getUuid(), newAd.getContainerDir());
        mAdManager.postOnLocalCopyStarted(newAd.getIdentifier(), newAd.getContainerDir());

        mBackgroundThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean copiedSuccessfully = performAdCopy(adToCopy, newAd);

                // Cleared on the background thread before the main-thread post. A caller waiting
                // in waitUntilContainerIsFree is therefore released even if it blocks the main
                // thread.
                mBlockingContainerDir = null;

                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ad may have been deleted while the copy ran. In that case no state
                        // is written, but deferred ads still get their turn.
                        if (adHasBeenDeleted(newAd)) {
                            checkForDeferredAds();
                            return;
                        }

                        if (copiedSuccessfully) {
                            mAdStates.setState(AdState.EXISTS, newAd.getUuid(), newAd.getContainerDir());
                            mAdManager.postOnLoaded(newAd.getIdentifier(), newAd.getContainerDir());
                        } else {
                            Log.error("Local copy failed for ad '" + newAd + "'.");
                            // On a failed copy the record is kept and set back to NEW, unlike a
                            // failed download, which removes the record.
                            mAdStates.setState(AdState.NEW, newAd.getUuid(), newAd.getContainerDir());
                            mAdManager.postOnLoadFailed(newAd.getIdentifier(), newAd.getContainerDir());
                        }
                        checkForDeferredAds();
                    }
                });
            }
        });
    }

    /**
     * Registers the new ad in the shared registry right away, so later lookups by identifier or
     * UUID find it.
     */
    private Ad createNewAd(UUID uuid, String identifier, URL url, File container) {
        Ad ad = new Ad(uuid, identifier, url, container);
        mAdStates.add(ad);
        return ad;
    }

    /**
     * Marks the ad DOWNLOADING, then queues a download of the package into the ad's temp
     * directory. The listener callbacks send start, progress and completion to the main-thread
     * handlers below.
     */
    private void downloadAd(final Ad ad) {
        mAdStates.setState(AdState.DOWNLOADING, ad.getUuid(), ad.getContainerDir());

        File dir = ad.getTempDir();
        if (!dir.exists() && !dir.mkdirs()) {
            Log.error("Could not create temp directory: " + dir.getAbsolutePath());
            // Leaves DOWNLOADING first, so removeAd does not keep it for deferred ads of this UUID.
            mAdStates.setState(AdState.NEW, ad.getUuid(), ad.getContainerDir());
            mAdStates.removeAd(ad.getUuid(), ad.getContainerDir());
            mAdManager.postOnLoadFailed(ad.getIdentifier(), ad.getContainerDir());
            checkForDeferredAds();
            return;
        }

        // The package is saved as "<uuid>.zip" in the temp directory, so each UUID has its own
        // file there.
        File zipFile = new File(ad.getTempDir(), ad.getUuid() + ".zip");
        URLDownload download = mDownloadQueue.getUrlDownloadFactory().downloadToFile(ad.getRemoteURL(), zipFile);
        download.setListener(new URLDownload.Listener() {

            // Ensures the completion handling runs only once, even if the listener reports
            // completion more than once.
            private boolean mDownloadCompleted = false;

            @Override
            public void onStart(URLDownload urlDownload) {
                onAdDownloadStart(urlDownload, ad);
            }

            @Override
            public void onDownloadProgress(URLDownload urlDownload) {
                onAdDownloadProgress(urlDownload, ad);
            }

            @Override
            public void onCompletion(URLDownload urlDownload, boolean success, Exception exception) {
                if (mDownloadCompleted) {
                    return;
                }
                mDownloadCompleted = true;
                onAdDownloadCompletion(urlDownload, success, ad);
            }
        });

        mDownloadQueue.queueDownload(download);
    }

    /**
     * Treats a download as good only if the transfer succeeded, the HTTP status is 200 or 206, and
     * the ad still exists. Example: a 404 with success true still takes the failure branch.
     */
    private void onAdDownloadCompletion(URLDownload urlDownload, boolean success, Ad ad) {
        Assertions.assertMainThread();

        boolean adDeleted = adHasBeenDeleted(ad);
        if (adDeleted) {
            Log.debug("Ad no longer exists.");
            File destinationFile = urlDownload.getDestinationFile();
            // For a deleted ad the package is removed here. The failure branch below then clears
            // its state.
            if (destinationFile == null || !destinationFile.delete()) {
                Log.warn("Could not delete ad package.");
            }
        }

        boolean wasSuccessfulResponse = urlDownload.getHttpStatusCode() == 200 || urlDownload.getHttpStatusCode() == 206;

        if (success && wasSuccessfulResponse && !adDeleted) {
            adDownloaded(ad, urlDownload);
        } else {
            Log.error("Download from URL '" + urlDownload.getURL() + "' failed for ad '" + ad + "'.");
            // Leaves DOWNLOADING first, so removeAd does not keep it for deferred ads of this UUID.
            mAdStates.setState(AdState.NEW, ad.getUuid(), ad.getContainerDir());
            mAdStates.removeAd(ad.getUuid(), ad.getContainerDir());
            mAdManager.postOnLoadFailed(ad.getIdentifier(), ad.getContainerDir());
            checkForDeferredAds();
        }
    }

    /**
     * Each progress event first checks whether the ad was deleted. If so, it cancels the download
     * and reports a failed load instead of progress.
     */
    private void onAdDownloadProgress(URLDownload urlDownload, Ad ad) {
        Assertions.assertMainThread();

        if (cancelDownloadIfNeeded(urlDownload, ad)) {
            mAdManager.postOnLoadFailed(ad.getIdentifier(), ad.getContainerDir());
            return;
        }

        long expectedTotalContentLength = urlDownload.getExpectedTotalContentLength();
        mAdManager.postOnDownloadProgress(ad.getIdentifier(), ad.getContainerDir(), urlDownload.getReceivedTotalLength(),
                expectedTotalContentLength);
    }

    /**
     * Cancels at start if the ad was deleted before its download began.
     */
    private void onAdDownloadStart(URLDownload urlDownload, Ad ad) {
        Assertions.assertMainThread();

        if (cancelDownloadIfNeeded(urlDownload, ad)) {
            mAdManager.postOnLoadFailed(ad.getIdentifier(), ad.getContainerDir());
        } else {
            mAdManager.postOnDownloadStarted(ad.getIdentifier(), ad.getContainerDir());
        }
    }

    /**
     * Runs on the background thread. It returns false if the copy fails, after trying to remove
     * the partly copied target so that no half-filled directory is left behind.
     */
    private static boolean performAdCopy(Ad sourceAd, Ad targetAd) {
        Assertions.assertNotMainThread();

        if (!Helpers.copyDirectory(sourceAd.getDir(), targetAd.getDir())) {
            Log.error("Error while copying '" + sourceAd.getDir().getPath() + "' to '" + targetAd.getDir().getPath() + "', deleting target.");
            if (!Helpers.deleteDirectory(targetAd.getDir())) {
                Log.error("Could not delete '" + targetAd.getDir().getPath() + "'.");
            }
            return false;
        }

        return true;
    }

    /**
     * Removes the ad from the registry on the calling thread and deletes its directory later on
     * the background thread.
     */
    private void performDeleteAd(final String identifier, final File containerDir) {
        Log.debug("Deleting ad '" + identifier + "' from container: " + containerDir.getPath());

        // A null result means another ad with the same UUID still uses the directory. In that case
        // nothing is deleted from disk.
        final File removedDir = mAdStates.removeAd(identifier, containerDir);
        if (removedDir != null) {
            mBackgroundThreadHandler.post(() -> {
                if (!removedDir.exists()) {
                    Log.warn("No ad with identifier '" + identifier + "' found in container: " + containerDir.getPath());
                    return;
                }

                if (Helpers.deleteDirectory(removedDir)) {
                    Log.debug("Ad '" + identifier + "' deleted.");
                } else {
                    Log.error("Could not delete " + removedDir.getPath());
                }
            });
        } else {
            // The directory is still used by an ad with the same UUID, so nothing is deleted
            Log.debug("Ad with the same UUID still exists in the container.");
        }
    }

    /**
     * Extracts the package into "<tempDir>/<uuid>", deletes the zip, adds MRAID files, then moves
     * the extracted directory into place as ad.getDir(). It returns false only if extraction,
     * parent creation or the final rename fails.
     */
    private boolean unzipAd(File uncompressedTempFile, Ad ad) {
        Assertions.assertNotMainThread();

        File tempAdDir = new File(ad.getTempDir(), ad.getUuid().toString());
        Unzip unzip = new Unzip();
        if (!unzip.extract(uncompressedTempFile, tempAdDir)) {
            Log.error("Unzipping of ad failed: " + uncompressedTempFile);
            return false;
        }

        if (!uncompressedTempFile.delete()) {
            Log.error("Could not delete file: " + uncompressedTempFile.getName());
        }

        // A failed MRAID copy is only logged; the load still goes on.
        if (!mAdManager.copyMraid(ad.getUuid().toString(), ad.getTempDir())) {
            Log.error("Could not copy MRAID to " + ad.getTempDir().getPath());
        }

        // move from temp to container
        File adDir = ad.getDir();
        // renameTo does not replace an existing directory, so old content at the target is removed
        // first.
        if (adDir.exists()) {
            Log.debug("Ad directory already exists, deleting.");
            if (!Helpers.deleteDirectory(adDir)) {
                Log.error("Could not delete directory: " + adDir.getName());
            }
        }

        if (!adDir.getParentFile().exists()) {
            Log.debug("trying to rename to dir where parent dir does not exist, creating: " + adDir.getParentFile());
            if (!adDir.getParentFile().mkdirs()) {
                Log.error("Could not create parent dir.");
                return false;
            }
        }

        // The rename moves the extracted tree into place in one step.
        if (!tempAdDir.renameTo(adDir)) {
            Log.error("Could not move ad from temp to container, failed to rename directory: " + tempAdDir + " to: " + adDir);

            return false;
        }

        return true;
    }

    /**
     * Called when the registry reports EXISTS but the ad directory is gone from disk. The whole
     * registry is then checked against the disk.
     */
    private void verifyAllAds() {
        Log.error("Ad state mismatch! Verifying all ad states. This has likely happened because a container directory has been deleted without calling "
                          + "deleteContainer().");
        mAdStates.verifyAllAds();
    }

    /**
     * Blocks the calling thread, checking every 100 ms, while a copy reads from this container.
     * The field is read once per loop, so the null check and the comparison see the same value. An
     * interrupt is logged and the wait goes on.
     */
    private void waitUntilContainerIsFree(File containerDir) {
        while (true) {
            File blockingContainerDir = mBlockingContainerDir;
            if (blockingContainerDir == null || !blockingContainerDir.equals(containerDir)) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.error(e);
            }
        }
    }

    public void deleteAd(String identifier, File containerDir) {
        Assertions.assertMainThread();
        performDeleteAd(identifier, containerDir);
    }

    /**
     * Waits for any copy out of this container to finish before dropping its ads from the
     * registry. This method does not assert which thread calls it.
     */
    public void deleteContainer(File containerDir) {
        waitUntilContainerIsFree(containerDir);
        mAdStates.removeContainer(containerDir);
    }

    /**
     * Returns an ad only when it is registered, its state is EXISTS, and its directory is present.
     * A missing directory triggers a full check and gives null.
     */
    public Ad getAd(String identifier, File containerDir) {
        Assertions.assertMainThread();

        Ad ad = mAdStates.getAd(identifier, containerDir);
        if (ad == null) {
            Log.debug("Ad does not exist.");
            return null;
        }

        AdState state = mAdStates.getState(identifier, containerDir);
        if (state != AdState.EXISTS) {
            Log.debug("Ad does not exist on disk yet or has been deleted.");
            return null;
        }

        if (!ad.getDir().exists()) {
            verifyAllAds();
            return null;
        }

        return ad;
    }

    /**
     * True only for DOWNLOADING or COPYING. A missing state gives false.
     */
    public boolean isLoadingAd(String identifier, File containerDir) {
        AdState state = mAdStates.getState(identifier, containerDir);
        boolean ready = state != null;
        boolean x = (state == AdState.DOWNLOADING) || (state == AdState.COPYING);
        return ready && x;
    }

    /**
     * Resolves a load request on the main thread. If an ad with the same UUID is on disk or on its
     * way there, its content is reused: marked directly in the same container, copied from another
     * container, or deferred while it is still busy. Otherwise the ad is looked up by identifier
     * and container and then reported, left running or downloaded.
     */
    public void loadAd(UUID uuid, String identifier, URL remoteURL, File containerDir) {
        Assertions.assertMainThread();
        Log.debug("Requesting load for ad: uuid '" + uuid + "', identifier '" + identifier + "', url '" + remoteURL + "', containerDir '" + containerDir.getAbsolutePath() + "'.");

        AdState state;

        // The lookup is by UUID only, so an ad under another identifier or in another container
        // can serve as the source.
        Ad existingAd = mAdStates.getExistingAd(uuid);
        boolean existsOnDiskOrWillBeAvailable = false;

        if (existingAd != null) {
            state = mAdStates.getState(existingAd.getUuid());
            existsOnDiskOrWillBeAvailable = AdState.isOrWillBeAvailableOnDisk(state);

        } else {
            state = null;
        }

        if (existsOnDiskOrWillBeAvailable) { // Reuse the content of the ad with the same UUID
            Ad newAd = createNewAd(uuid, identifier, remoteURL, containerDir);

            boolean existingExists = (state == AdState.EXISTS);
            // Example: the UUID is EXISTS in container A and the request is for A. The new record
            // is marked loaded with no file work; a request for container B copies from A instead.
            boolean existingInSameContainer = existingExists
                    && existingAd.getContainerDir().equals(containerDir);
            boolean existingDownloadingOrCopying = (state == AdState.DOWNLOADING) ||
                    (state == AdState.COPYING);

            if (existingExists) {
                if (existingInSameContainer) {
                    Log.debug("Ad already exists in container, marking as existing.");
                    mAdStates.setState(AdState.EXISTS, newAd.getUuid(), newAd.getContainerDir());
                    mAdManager.postOnLoaded(newAd.getIdentifier(), newAd.getContainerDir());
                } else {
                    Log.debug("Ad already exists in another container, copying.");
                    copyExistingAd(existingAd, newAd);
                }

            } else if (existingDownloadingOrCopying) {
                // The deferred ad is replayed by checkForDeferredAds after a download, unzip or
                // copy ends. By then the source is usually EXISTS, so it gets marked or copied.
                Log.debug("Ad is still downloading or copying, checking again later.");
                // Still downloading or copying, schedule for later
                mDeferredAds.add(newAd);
            } else {
                // Reaching here means isOrWillBeAvailableOnDisk accepted a state other than
                // EXISTS, DOWNLOADING or COPYING.
                throw new AssertionError("Unexpected state for existing ad: " + state);
            }

            return;
        }

        // From here on, the ad is keyed by identifier and container, not by UUID.
        Ad ad = mAdStates.getAd(identifier, containerDir);
        if (ad == null) {
            ad = createNewAd(uuid, identifier, remoteURL, containerDir);
        } else if (!ad.getRemoteURL().equals(remoteURL)) { // if url has changed for ad, download again
            Log.debug("URL for ad '" + identifier + "' has changed, deleting and re-downloading.");
            performDeleteAd(identifier, containerDir);
            ad = createNewAd(uuid, identifier, remoteURL, containerDir);
        }

        // Only this path reports load-started; reuse by UUID above does not.
        mAdManager.postOnLoadStarted(ad.getIdentifier(), ad.getContainerDir());

        // The state is read again because the record may have just been created or replaced.
        state = mAdStates.getState(identifier, containerDir);

        if (AdState.isOrWillBeAvailableOnDisk(state)) {
            if (state == AdState.EXISTS) {
                if (ad.getDir().exists()) {
                    mAdManager.postOnLoaded(ad.getIdentifier(), ad.getContainerDir());
                } else {
                    // The registry claims EXISTS but the files are gone, so the registry is
                    // checked and the ad is downloaded again.
                    verifyAllAds();
                    downloadAd(ad);
                }
            } else {
                // An operation already in progress will report this ad's outcome, so nothing more
                // is started.
                Log.debug("Ad is already downloading or copying.");
            }
        } else {
            // Covers any state not available on disk, such as a new record, and starts a fresh
            // download.
            downloadAd(ad);
        }
    }
}
