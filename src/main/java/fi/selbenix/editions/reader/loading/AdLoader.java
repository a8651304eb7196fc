/*
 * Tracks one batch of ads loaded by the ad manager into a container directory, and reports per-ad
 * results, overall progress and completion to a single listener. Callers call prepareForLoadingAds
 * first, queue each ad identifier, set the listener, and then call startLoading on the main
 * thread; after that, no more ads can be queued. startLoading registers a persistent listener on
 * the manager whose callbacks move each queued ad through its states. Once every ad is LOADED or
 * FAILED, a final progress report and onFinished are sent. cancel and invalidate detach both
 * listeners, and cancel also deletes ads that are still loading.
 */
package fi.selbenix.editions.reader.loading;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.ads.AdInfo;
import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.InternalAccessor;
import fi.selbenix.ads.ResultCompat;
import fi.selbenix.ads.interfaces.PersistentListener;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.HashMap;

import kotlin.Unit;

public class AdLoader {
    @NonNull private final AdManager mAdManager;
    /**
     * One state per queued identifier; queueAd rejects duplicates, so each identifier appears
     * once.
     */
    private final HashMap<String, AdState> mAdStates = new HashMap<>();
    /**
     * Set by cancel and invalidate, and checked by the ad info callback so that a late result does
     * not start a load.
     */
    private boolean mCancelled;
    private File mContainerDir;
    private boolean mIsLoading;
    @Nullable private Listener mListener;
    @Nullable private PersistentListener mPersistentListener;

    public interface Listener {
        void onAdLoaded(AdLoader adLoader, String adIdentifier);

        void onAdLoadFailed(AdLoader adLoader, String adIdentifier);

        void onDownloadProgress(AdLoader adLoader, long allBytesCurrentlyDownloaded, long allExpectedSizeBytes);

        void onFinished(AdLoader adLoader, boolean failedToLoadAnyAd);
    }

    /**
     * Per-ad progress record. Expected size starts at 0, meaning unknown, and is filled in from
     * the first positive size a download reports.
     */
    public static class AdState {
        private long mDownloadedBytes;
        private long mExpectedSize;

        @NonNull private String mIdentifier;
        @NonNull private State mState;

        public enum State {
            UNKNOWN,
            LOCAL_COPYING,
            WAITING_DOWNLOAD_START,
            DOWNLOADING,
            LOADED,
            FAILED
        }

        public long getDownloadedBytes() {
            return mDownloadedBytes;
        }

        public long getExpectedSize() {
            return mExpectedSize;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        public AdState.State getState() {
            return mState;
        }

        public void setDownloadedBytes(long downloadedBytes) {
            mDownloadedBytes = downloadedBytes;
        }

        public void setExpectedSize(long expectedSize) {
            mExpectedSize = expectedSize;
        }

        public void setIdentifier(String identifier) {
            mIdentifier = identifier;
        }

        public void setState(AdState.State state) {
            mState = state;
        }

        @Override
        public String toString() {
            return "AdInfo@" + Integer.toHexString(super.hashCode()) +
                   "{ identifier='" + mIdentifier + '\'' +
                   ", size=" + mExpectedSize +
                   ", state=" + mState +
                   " }";
        }
    }

    public AdLoader(@NonNull AdManager adManager) {
        mAdManager = adManager;
    }

    private void checkForCompletion() {
        if (!isAllDone()) {
            return;
        }

        postOnDownloadProgress();
        postOnFinished();
    }

    /**
     * True when every ad is LOADED or FAILED; with no queued ads it is also true, so startLoading
     * then reports progress 0 of 0 and onFinished(false) straight away.
     */
    private boolean isAllDone() {
        for (AdState adState : mAdStates.values()) {
            var state = adState.getState();
            var completed = state == AdState.State.LOADED || state == AdState.State.FAILED;

            if (!completed) {
                return false;
            }
        }

        return true;
    }

    private void postOnAdLoadFailed(String adIdentifier) {
        if (mListener != null) {
            mListener.onAdLoadFailed(this, adIdentifier);
        }
    }

    private void postOnAdLoaded(String adIdentifier) {
        if (mListener != null) {
            mListener.onAdLoaded(this, adIdentifier);
        }
    }

    private void postOnDownloadProgress() {
        var allExpectedSizeBytes = 0L;
        var allDownloadedBytes = 0L;

        for (var adState : mAdStates.values()) {
            var state = adState.getState();
            // Ads of unknown size add nothing, and UNKNOWN or LOCAL_COPYING ads are left out
            // entirely.
            if (state == AdState.State.LOADED || state == AdState.State.DOWNLOADING || state == AdState.State.WAITING_DOWNLOAD_START) {
                if (adState.getExpectedSize() <= 0L) {
                    continue;
                }

                allDownloadedBytes += adState.getDownloadedBytes();
                allExpectedSizeBytes += adState.getExpectedSize();
            } else if (state == AdState.State.FAILED) {
                if (adState.getExpectedSize() <= 0L) {
                    continue;
                }

                allDownloadedBytes += adState.getExpectedSize();
                allExpectedSizeBytes += adState.getExpectedSize();
            }
        }

        if (mListener != null) {
            mListener.onDownloadProgress(this, allDownloadedBytes, allExpectedSizeBytes);
        }
    }

    /**
     * Holds progress back until no ad is still UNKNOWN, so reports start only once each ad has
     * reached a state set by a manager event or by startLoading.
     */
    private void postOnDownloadProgressIfAllAdStatesAreKnown() {
        for (AdState adState: mAdStates.values()) {
            if (adState.getState() == AdState.State.UNKNOWN) {
                return;
            }
        }

        postOnDownloadProgress();
    }

    private void postOnFinished() {
        // Becomes the onFinished flag: true if at least one ad failed.
        var anyFailed = false;
        for (var adState : mAdStates.values()) {
            if (adState.getState() == AdState.State.FAILED) {
                anyFailed = true;
                break;
            }
        }

        if (mListener != null) {
            mListener.onFinished(this, anyFailed);
        }
    }

    /**
     * Stops loading and deletes the ads that are still being loaded.
     * No listener callbacks are made after this.
     */
    public void cancel() {
        // Both listeners are dropped before the deletions, so the caller receives no further
        // callbacks.
        Assertions.assertMainThread();

        mIsLoading = false;
        mCancelled = true;
        mListener = null;
        InternalAccessor.removePersistentListenerInternal(mAdManager, mPersistentListener);
        mPersistentListener = null;

        // Only ads the manager still reports as loading in this container are deleted; ads already
        // loaded stay.
        for (var adState : mAdStates.values()) {
            if (InternalAccessor.isLoadingAdInternal(mAdManager, adState.getIdentifier(), mContainerDir)) {
                InternalAccessor.deleteAdInternal(mAdManager, adState.getIdentifier(), mContainerDir);
            }
        }
    }

    /**
     * Invalidates this instance without deleting any ads.
     * No listener callbacks are made after this.
     */
    public void invalidate() {
        mCancelled = true;
        mListener = null;
        InternalAccessor.removePersistentListenerInternal(mAdManager, mPersistentListener);
        mPersistentListener = null;
    }

    public void prepareForLoadingAds(File containerDir) {
        // Must run before queueAd, since it refuses once any ad is queued, and before
        // startLoading, whose callbacks compare events against mContainerDir.
        if (containerDir == null) {
            throw new IllegalArgumentException("containerDir must not be null");
        }
        if (!containerDir.exists()) {
            throw new IllegalArgumentException("containerDir must exist");
        }
        if (mIsLoading) {
            throw new IllegalStateException("Is already loading");
        }
        if (mAdStates.size() > 0) {
            throw new IllegalStateException("Loading already prepared");
        }

        mContainerDir = containerDir;
    }

    public void queueAd(String identifier) {
        if (mIsLoading) {
            throw new IllegalStateException("Is already loading, can't add ads");
        }
        if (mAdStates.get(identifier) != null) {
            throw new IllegalStateException("Already queued ad with identifier");
        }

        // A new ad starts as UNKNOWN with 0 bytes downloaded and an expected size of 0.
        var adState = new AdState();
        adState.setIdentifier(identifier);
        adState.setDownloadedBytes(0);
        adState.setState(AdState.State.UNKNOWN);

        mAdStates.put(identifier, adState);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void startLoading() {
        Assertions.assertMainThread();

        if (mIsLoading) {
            throw new IllegalStateException("Is already loading");
        }
        if (mListener == null) {
            throw new IllegalStateException("Listener must not be null");
        }

        // Set first, so that queueAd and a second startLoading are refused from here on.
        mIsLoading = true;

        mPersistentListener = new PersistentListener() {
            @Override
            public void onDownloadProgress(String identifier, File containerDir, long downloadedBytes, long expectedSize) {
                // The persistent listener is attached to the manager, so events for another
                // container or for an identifier not queued here are ignored.
                if (!mContainerDir.equals(containerDir) || mAdStates.get(identifier) == null) {
                    return;
                }

                Log.debug("onDownloadProgress " + identifier + ": " + downloadedBytes + "/" + expectedSize);

                var adState = mAdStates.get(identifier);
                if (adState != null) {
                    adState.setDownloadedBytes(downloadedBytes);

                    // Only the first positive size is kept; later values never overwrite it.
                    if (expectedSize > 0 && adState.getExpectedSize() <= 0) {
                        adState.setExpectedSize(expectedSize);
                    }
                }

                postOnDownloadProgressIfAllAdStatesAreKnown();
            }

            @Override
            public void onDownloadStarted(String identifier, File containerDir) {
                if (!mContainerDir.equals(containerDir) || mAdStates.get(identifier) == null) {
                    return;
                }

                Log.debug("onDownloadStarted " + identifier);

                // Each state callback overwrites the state without checking the previous one, so
                // the order of states comes from the manager's events.
                mAdStates.get(identifier).setState(AdState.State.DOWNLOADING);
            }

            @Override
            public void onLoadFailed(String identifier, File containerDir) {
                if (!mContainerDir.equals(containerDir) || mAdStates.get(identifier) == null) {
                    return;
                }

                Log.warn("onLoadFailed " + identifier);

                mAdStates.get(identifier).setState(AdState.State.FAILED);
                postOnAdLoadFailed(identifier);
                // The failure is reported for this ad first, and onFinished follows if it was the
                // last ad still outstanding.
                checkForCompletion();
            }

            @Override
            public void onLoadStarted(String identifier, File containerDir) {
                if (!mContainerDir.equals(containerDir) || mAdStates.get(identifier) == null) {
                    return;
                }

                var adState = mAdStates.get(identifier);
                // The expected size logged here is still 0 unless a progress event has already
                // reported one.
                Log.info("onLoadStarted " + identifier + ", expected size " + (adState.getExpectedSize() / 1024) + " kB");

                adState.setState(AdState.State.WAITING_DOWNLOAD_START);
            }

            @Override
            public void onLoaded(String identifier, File containerDir) {
                if (!mContainerDir.equals(containerDir) || mAdStates.get(identifier) == null) {
                    return;
                }

                Log.info("onLoaded " + identifier);

                var adState = mAdStates.get(identifier);
                adState.setState(AdState.State.LOADED);

                // Setting downloaded to expected makes a finished ad count in full even if its
                // last progress event fell short; an ad of unknown size stays out of the totals.
                if (adState.getExpectedSize() > 0) {
                    adState.setDownloadedBytes(adState.getExpectedSize());
                }

                postOnAdLoaded(identifier);
                checkForCompletion();
            }

            @Override
            public void onLocalCopyStarted(String identifier, File containerDir) {
                if (!mContainerDir.equals(containerDir) || mAdStates.get(identifier) == null) {
                    return;
                }

                Log.debug("onLocalCopyStarted " + identifier);

                mAdStates.get(identifier).setState(AdState.State.LOCAL_COPYING);
            }
        };

        // Registered before any load is started, so early events from those loads are not missed.
        InternalAccessor.addPersistentListenerInternal(mAdManager, mPersistentListener);

        for (var adState : mAdStates.values()) {
            // An oversized ad is only logged; loading still goes ahead.
            if (adState.getExpectedSize() > Integer.MAX_VALUE) {
                Log.error("Ad size is larger than Integer.MAX_VALUE, ad '" + adState + "'.");
            }

            // An ad already present in the container is marked LOADED at once, and onAdLoaded
            // fires before startLoading returns.
            if (InternalAccessor.hasLoadedAdInternal(mAdManager, adState.getIdentifier(), mContainerDir)) {
                adState.setState(AdState.State.LOADED);
                postOnAdLoaded(adState.getIdentifier());
            } else {
                // Otherwise the ad's info is fetched asynchronously and the load uses its UUID and
                // package URL. On failure the ad is marked FAILED and onAdLoadFailed is posted.
                InternalAccessor.adInfoInternal(mAdManager, adState.getIdentifier(), (result) -> {
                    // After cancel or invalidate, the result is dropped and no load is started.
                    if (mCancelled) {
                        return Unit.INSTANCE;
                    }
                    if (result instanceof ResultCompat.Success) {
                        var adInfo = (AdInfo)((ResultCompat.Success)result).getValue();
                        InternalAccessor.loadAdInternal(mAdManager, adInfo.getUuid(), adState.getIdentifier(), adInfo.getPackageUrl(), mContainerDir);
                    } else {
                        Log.error(((ResultCompat.Failure)result).getException());
                        adState.setState(AdState.State.FAILED);
                        postOnAdLoadFailed(adState.getIdentifier());
                        checkForCompletion();
                    }
                    return Unit.INSTANCE;
                });
            }
        }

        // Covers the case where every ad was already loaded or none were queued, because no
        // manager event would then arrive to trigger completion.
        checkForCompletion();
    }
}
