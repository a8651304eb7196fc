/*
 * Tracks a batch of ad package loads into one container directory and reports per-ad results, byte
 * progress summed over the batch, and completion to a Listener. Callers must go through
 * prepareForLoadingAds, then queueAd for each ad, then setListener, then startLoading.
 * startLoading registers an AdManager.PersistentListener whose callbacks ignore events for other
 * directories or unqueued ids and move each AdState through its states. After each load or
 * failure, the loader checks whether every ad is LOADED or FAILED, and if so sends final progress
 * and onFinished. cancel and invalidate detach both listeners.
 */
package fi.selbenix.maggio.reader.loading;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class AdLoader {
    private final AdManager mAdManager;
    /**
     * One entry per queued ad, keyed by identifier; nothing here clears it, so a loader accepts
     * only one batch.
     */
    private final HashMap<String, AdState> mAdStates = new HashMap<>();
    private boolean mCancelled;
    private File mContainerDir;
    private boolean mIsLoading;
    private Listener mListener;
    /**
     * Kept so `cancel` and `invalidate` can unregister it from the AdManager.
     */
    private AdManager.PersistentListener mPersistentListener;

    public static class AdState {
        private long mDownloadedBytes;
        private long mExpectedSize;
        private String mIdentifier;
        private URL mPackageURL;
        private State mState;

        /**
         * UNKNOWN is set on queueing and the callbacks set the rest; LOADED and FAILED are the
         * only states `isAllDone` accepts.
         */
        public enum State {
            UNKNOWN,
            LOCAL_COPYING,
            WAITING_DOWNLOAD_START,
            DOWNLOADING,
            LOADED,
            FAILED
        }

        public long getDownloadedBytes() {
            return this.mDownloadedBytes;
        }

        public long getExpectedSize() {
            return this.mExpectedSize;
        }

        public String getIdentifier() {
            return this.mIdentifier;
        }

        public URL getPackageURL() {
            return this.mPackageURL;
        }

        public State getState() {
            return this.mState;
        }

        public void setDownloadedBytes(long downloadedBytes) {
            this.mDownloadedBytes = downloadedBytes;
        }

        public void setExpectedSize(long expectedSize) {
            this.mExpectedSize = expectedSize;
        }

        public void setIdentifier(String identifier) {
            this.mIdentifier = identifier;
        }

        public void setPackageURL(URL url) {
            this.mPackageURL = url;
        }

        public void setState(State state) {
            this.mState = state;
        }

        @Override
        public String toString() {
            // `super.hashCode()` gives the identity hash, which tells apart states with equal
            // fields in logs.
            return "AdInfo@" + Integer.toHexString(super.hashCode()) + "{ identifier='" + this.mIdentifier + "', url='" + this.mPackageURL + "', size=" + this.mExpectedSize + ", state=" + this.mState + " }";
        }
    }

    public interface Listener {
        void onAdLoadFailed(AdLoader adLoader, String identifier);

        void onAdLoaded(AdLoader adLoader, String identifier);

        /**
         * Reports byte totals summed over the batch, not per ad.
         */
        void onDownloadProgress(AdLoader adLoader, long downloadedBytes, long totalBytes);

        void onFinished(AdLoader adLoader, boolean hasFailures);
    }

    public AdLoader(AdManager adManager) {
        this.mAdManager = adManager;
    }

    /**
     * Runs after every load or failure and once at the end of `startLoading`; it sends progress
     * before finishing so the last progress reflects the final states.
     */
    private void checkForCompletion() {
        if (!isAllDone()) {
            return;
        }
        postOnDownloadProgress();
        postOnFinished();
    }

    /**
     * Returns true when every ad is LOADED or FAILED; an empty batch counts as done.
     */
    private boolean isAllDone() {
        for (AdState adState : this.mAdStates.values()) {
            if (adState.getState() == AdState.State.LOADED || adState.getState() == AdState.State.FAILED) {
            }
        }
        for (AdState adState2 : this.mAdStates.values()) {
            if (adState2.getState() != AdState.State.LOADED && adState2.getState() != AdState.State.FAILED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no listener, as after cancel or invalidate, the event is dropped.
     */
    private void postOnAdLoadFailed(String identifier) {
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onAdLoadFailed(this, identifier);
        }
    }

    private void postOnAdLoaded(String identifier) {
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onAdLoaded(this, identifier);
        }
    }

    /**
     * Ads with expectedSize 0 or less are skipped, as are LOCAL_COPYING and UNKNOWN ones. E.g. A
     * downloading 300 of 1000, B failed with 500 and C copying 200 give 800 of 1500.
     */
    private void postOnDownloadProgress() {
        long downloadedBytes = 0;
        long totalBytes = 0;
        for (AdState adState : this.mAdStates.values()) {
            if (adState.getState() != AdState.State.LOADED && adState.getState() != AdState.State.DOWNLOADING && adState.getState() != AdState.State.WAITING_DOWNLOAD_START) {
                // Failed ads count as fully progressed
                if (adState.getState() == AdState.State.FAILED && adState.getExpectedSize() > 0) {
                    downloadedBytes += adState.getExpectedSize();
                    totalBytes += adState.getExpectedSize();
                }
            } else if (adState.getExpectedSize() > 0) {
                downloadedBytes += adState.getDownloadedBytes();
                totalBytes += adState.getExpectedSize();
            }
        }
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onDownloadProgress(this, downloadedBytes, totalBytes);
        }
    }

    /**
     * Holds progress back while any ad is UNKNOWN, when the totals would still leave out ads that
     * have not started.
     */
    private void postOnDownloadProgressIfAllAdStatesAreKnown() {
        for (AdState adState : this.mAdStates.values()) {
            if (adState.getState() == AdState.State.UNKNOWN) {
                return;
            }
        }
        postOnDownloadProgress();
    }

    /**
     * Stops scanning at the first FAILED ad.
     */
    private void postOnFinished() {
        boolean hasFailures = false;
        Iterator<AdState> iterator = this.mAdStates.values().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else if (iterator.next().getState() == AdState.State.FAILED) {
                hasFailures = true;
                break;
            }
        }
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onFinished(this, hasFailures);
        }
    }

    /**
     * Must run on the main thread; ads AdManager still reports as loading into this directory are
     * deleted, and ones already loaded stay.
     */
    public void cancel() {
        Assertions.assertMainThread();
        this.mIsLoading = false;
        this.mCancelled = true;
        // With the listener gone, any later `post...` call is dropped.
        this.mListener = null;
        this.mAdManager.removePersistentListener(this.mPersistentListener);
        this.mPersistentListener = null;
        for (AdState adState : this.mAdStates.values()) {
            if (this.mAdManager.isLoadingAd(adState.getIdentifier(), this.mContainerDir)) {
                this.mAdManager.deleteAd(adState.getIdentifier(), this.mContainerDir);
            }
        }
    }

    /**
     * Detaches like `cancel` but leaves `mIsLoading` set and deletes no ads.
     */
    public void invalidate() {
        this.mCancelled = true;
        this.mListener = null;
        this.mAdManager.removePersistentListener(this.mPersistentListener);
        this.mPersistentListener = null;
    }

    /**
     * Must precede queueAd, because a non-empty batch makes it throw; it also rejects a null or
     * missing directory and a running load.
     */
    public void prepareForLoadingAds(File containerDir) {
        if (containerDir == null) {
            throw new IllegalArgumentException("containerDir must not be null");
        }
        if (!containerDir.exists()) {
            throw new IllegalArgumentException("containerDir must exist");
        }
        if (this.mIsLoading) {
            throw new IllegalStateException("Is already loading");
        }
        if (this.mAdStates.size() > 0) {
            throw new IllegalStateException("Loading already prepared");
        }
        this.mContainerDir = containerDir;
    }

    /**
     * Rejects adds once loading has started and any identifier already queued; new entries start
     * UNKNOWN with 0 bytes.
     */
    public void queueAd(String identifier, URL url, long expectedSize) {
        if (this.mIsLoading) {
            throw new IllegalStateException("Is already loading, can't add ads");
        }
        if (this.mAdStates.get(identifier) == null) {
            AdState adState = new AdState();
            adState.setIdentifier(identifier);
            adState.setPackageURL(url);
            adState.setDownloadedBytes(0L);
            adState.setExpectedSize(expectedSize);
            adState.setState(AdState.State.UNKNOWN);
            this.mAdStates.put(identifier, adState);
            return;
        }
        throw new IllegalStateException("Already queued ad with identifier");
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Needs a listener set beforehand and throws if a load is already running.
     */
    public void startLoading() {
        Assertions.assertMainThread();
        if (!this.mIsLoading) {
            if (this.mListener != null) {
                this.mIsLoading = true;
                this.mPersistentListener = new AdManager.PersistentListener() {
                    @Override
                    public void onDownloadProgress(String identifier, File file, long downloaded, long expected) {
                        // Every callback makes this check, because the listener sees events for
                        // other directories and identifiers too.
                        if (AdLoader.this.mContainerDir.equals(file) && AdLoader.this.mAdStates.get(identifier) != null) {
                            Log.debug("onDownloadProgress " + identifier + ": " + downloaded + "/" + expected);
                            AdState adState = AdLoader.this.mAdStates.get(identifier);
                            adState.setDownloadedBytes(downloaded);
                            // The size from the AdManager is used only when the queued size was
                            // unknown (0 or less).
                            if (expected > 0 && adState.getExpectedSize() <= 0) {
                                adState.setExpectedSize(expected);
                            }
                            AdLoader.this.postOnDownloadProgressIfAllAdStatesAreKnown();
                        }
                    }

                    @Override
                    public void onDownloadStarted(String identifier, File file) {
                        if (AdLoader.this.mContainerDir.equals(file) && AdLoader.this.mAdStates.get(identifier) != null) {
                            Log.debug("onDownloadStarted " + identifier);
                            AdLoader.this.mAdStates.get(identifier).setState(AdState.State.DOWNLOADING);
                        }
                    }

                    @Override
                    public void onLoadFailed(String identifier, File file) {
                        if (AdLoader.this.mContainerDir.equals(file) && AdLoader.this.mAdStates.get(identifier) != null) {
                            Log.warn("onLoadFailed " + identifier);
                            AdLoader.this.mAdStates.get(identifier).setState(AdState.State.FAILED);
                            // The per-ad failure is reported before the completion check, so
                            // onAdLoadFailed precedes onFinished.
                            AdLoader.this.postOnAdLoadFailed(identifier);
                            AdLoader.this.checkForCompletion();
                        }
                    }

                    @Override
                    public void onLoadStarted(String identifier, File file) {
                        if (AdLoader.this.mContainerDir.equals(file) && AdLoader.this.mAdStates.get(identifier) != null) {
                            AdState adState = AdLoader.this.mAdStates.get(identifier);
                            Log.info("onLoadStarted " + identifier + ", expected size " + (adState.getExpectedSize() / 1024) + " kB");
                            adState.setState(AdState.State.WAITING_DOWNLOAD_START);
                        }
                    }

                    @Override
                    public void onLoaded(String identifier, File file) {
                        if (AdLoader.this.mContainerDir.equals(file) && AdLoader.this.mAdStates.get(identifier) != null) {
                            Log.info("onLoaded " + identifier);
                            AdState adState = AdLoader.this.mAdStates.get(identifier);
                            adState.setState(AdState.State.LOADED);
                            // Snapping downloaded bytes to the expected size makes this ad count
                            // as complete in the progress sums.
                            if (adState.getExpectedSize() > 0) {
                                adState.setDownloadedBytes(adState.getExpectedSize());
                            }
                            AdLoader.this.postOnAdLoaded(identifier);
                            AdLoader.this.checkForCompletion();
                        }
                    }

                    @Override
                    public void onLocalCopyStarted(String identifier, File file) {
                        if (AdLoader.this.mContainerDir.equals(file) && AdLoader.this.mAdStates.get(identifier) != null) {
                            Log.debug("onLocalCopyStarted " + identifier);
                            AdLoader.this.mAdStates.get(identifier).setState(AdState.State.LOCAL_COPYING);
                        }
                    }
                };
                this.mAdManager.addPersistentListener(this.mPersistentListener);
                for (AdState adState : this.mAdStates.values()) {
                    // The value is Integer.MAX_VALUE; loadAd takes the size as an int, so larger
                    // sizes are logged as an error.
                    if (adState.getExpectedSize() > 2147483647L) {
                        Log.error("Ad size is larger than Integer.MAX_VALUE, ad '" + adState + "'.");
                    }
                    // Ads already in the directory are marked LOADED right away and reported
                    // without asking AdManager to load them.
                    if (this.mAdManager.hasLoadedAd(adState.getIdentifier(), this.mContainerDir)) {
                        adState.setState(AdState.State.LOADED);
                        adState.setDownloadedBytes(adState.getExpectedSize());
                        postOnAdLoaded(adState.getIdentifier());
                    } else {
                        this.mAdManager.loadAd(adState.getIdentifier(), adState.getPackageURL(), (int) adState.getExpectedSize(), this.mContainerDir);
                    }
                }
                // Lets a batch that was already fully loaded, or empty, finish at once; an empty
                // batch reports 0 of 0 and onFinished(false).
                checkForCompletion();
                return;
            }
            throw new IllegalStateException("Listener must not be null");
        }
        throw new IllegalStateException("Is already loading");
    }
}
