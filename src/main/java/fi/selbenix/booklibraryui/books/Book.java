/*
 * Models one downloadable book and its state on disk, in transit and for display. A per-book
 * factory supplies Loader instances: loadState reads what a loader finds on disk, while
 * startDownload and continueDownload start a loader whose callbacks update the disk state and
 * forward events to the single Listener. Every event goes through a post method that asserts a
 * listener is set, so setListener must be called before downloading or stopLoading. invalidate
 * cancels any running loader, and most actions assert the book is not invalidated.
 */
package fi.selbenix.booklibraryui.books;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.loading.CryptorDataProcessor;

import java.net.URL;


public class Book {

    /**
     * Extra key under which intentForReadingActivity stores the book's guid as a string.
     */
    static final String BOOK_READING_ACTIVITY_INTENT_GUID_KEY = "guid";

    // Disk state

    public enum DiskState {
        UNDOWNLOADED,
        PARTIALLY_DOWNLOADED,
        DOWNLOADED
    }

    // Loading state

    public static class LoadingState {

        private final long mBytesDownloaded;
        private final long mExpectedByteLength;

        public LoadingState(long bytesDownloaded, long expectedByteLength) {
            mBytesDownloaded = bytesDownloaded;
            mExpectedByteLength = expectedByteLength;
        }

        public long getBytesDownloaded() {
            return mBytesDownloaded;
        }

        public long getExpectedByteLength() {
            return mExpectedByteLength;
        }

        @Override
        public String toString() {
            String lengthString;
            // Integer division: 512 of 2048 bytes gives 25%; a zero or negative expected length
            // skips the percentage and so never divides by zero.
            if (getExpectedByteLength() > 0) {
                lengthString = ", " + (getBytesDownloaded() * 100 / getExpectedByteLength()) + "%";
            } else {
                lengthString = ", unknown length";
            }
            return "<LoadingState " +
                    getBytesDownloaded() + "/" + getExpectedByteLength() + lengthString + ">";
        }

    }

    // Presentation state

    public enum PresentationState {
        UNPRESENTABLE, PRESENTABLE
    }

    // Listener

    public interface Listener {

        void onChangedDiskState();

        void onChangedLoadingState();

        void onChangedPresentationState();

        void onFailedLoading(Exception e);

        void onStoppedLoading();

        void onSucceededLoading();

    }

    // Ivars

    private final Metadata mMetadata;
    private final PerBookFactory mFactory;
    /**
     * Loader of the running download, or null when none runs; callbacks from any other loader are
     * ignored by comparing against this field.
     */
    private Loader mLoader;
    private DiskState mDiskState;
    private Listener mListener;
    private boolean mIsInvalidated;

    // Init

    public Book(Metadata metadata, PerBookFactory factory) {
        mMetadata = metadata;
        mFactory = factory;
        mDiskState = DiskState.UNDOWNLOADED;
    }

    // Private

    private DataProcessorProvider dataProcessorProvider(final String password,
                                                        final String salt) {
        // Each call of the provider builds a new AES decryptor from the captured salt and
        // password.
        return () -> CryptorDataProcessor.newAESPKCS5PaddingDecryptor(salt, password);
    }

    /**
     * Unfinished download and unfinished extraction both count as partial, done counts as
     * downloaded, and any other state stays undownloaded.
     */
    private DiskState diskState(Loader loader, Metadata metadata) {
        DiskState diskState = DiskState.UNDOWNLOADED;
        switch (loader.getStateOnDisk()) {
            case UNFINISHED_DOWNLOAD:
                diskState = DiskState.PARTIALLY_DOWNLOADED;
                break;
            case UNFINISHED_EXTRACTION:
                diskState = DiskState.PARTIALLY_DOWNLOADED;
                break;
            case DONE:
                diskState = DiskState.DOWNLOADED;
                break;
        }

        // A partial download without a stored URL cannot be resumed, because continueDownload
        // needs that URL, so it counts as undownloaded.
        if (diskState == DiskState.PARTIALLY_DOWNLOADED && metadata.getUrl() == null) {
            diskState = DiskState.UNDOWNLOADED;
        }

        return diskState;
    }

    private void postOnChangedDiskState() {

        Assertions.assertTrue(mListener != null);

        mListener.onChangedDiskState();

    }

    private void postOnChangedLoadingState() {
        Assertions.assertTrue(mListener != null);

        mListener.onChangedLoadingState();

    }

    private void postOnChangedPresentationState() {
        Assertions.assertTrue(mListener != null);

        mListener.onChangedPresentationState();
    }

    private void postOnFailedLoading(Exception e) {
        Assertions.assertTrue(mListener != null);

        mListener.onFailedLoading(e);

    }

    private void postOnStoppedLoading() {
        Assertions.assertTrue(mListener != null);

        mListener.onStoppedLoading();

    }

    private void postOnSucceededLoading() {
        Assertions.assertTrue(mListener != null);

        mListener.onSucceededLoading();

    }

    private void saveMetadata() {
        try {
            mMetadata.save();
        } catch (Exception e) {
            Log.error("Saving book metadata failed.", e);
        }
    }

    /**
     * On refusal by the new loader nothing changes and false is returned. On success the loader
     * becomes mLoader before its listener is attached, so the identity check in each callback
     * already matches.
     */
    private boolean startOrContinueDownload(URL url, DataProcessorProvider dataProcessorProvider) {

        // Create loader and start downloading

        final Loader loader = mFactory.newLoader();
        if (!loader.startDownload(url, dataProcessorProvider)) {
            return false;
        } else {
            mLoader = loader;
        }

        // Set up loader listener

        loader.setListener(new Loader.Listener() {
            @Override
            public void onFailed(Exception e) {
                // A cancelled or replaced loader may still report; comparing with mLoader drops
                // those stale callbacks.
                if (mLoader != loader) {
                    return;
                }

                Log.error("Failed", e);
                mLoader = null;
                // A failure discards the whole download: the disk state returns to undownloaded
                // even if part of the book was fetched.
                mDiskState = DiskState.UNDOWNLOADED;

                postOnChangedDiskState();
                postOnChangedLoadingState();
                postOnFailedLoading(e);
            }

            @Override
            public void onProgress(long bytesDownloadedSoFar, long bytesExpectedToBeDownloaded) {
                if (mLoader != loader) {
                    return;
                }

                Log.verbose("Progressing " + bytesDownloadedSoFar + "/" + bytesExpectedToBeDownloaded);
                // The disk state event is sent only on the progress report that changes it; the
                // loading state event on every report.
                if (mDiskState != DiskState.PARTIALLY_DOWNLOADED) {
                    mDiskState = DiskState.PARTIALLY_DOWNLOADED;
                    postOnChangedDiskState();
                }
                postOnChangedLoadingState();
            }

            @Override
            public void onSucceeded() {
                if (mLoader != loader) {
                    return;
                }

                // mLoader is cleared before the events, so listeners already see a null loading
                // state and a presentable book.
                mLoader = null;
                mDiskState = DiskState.DOWNLOADED;

                postOnChangedDiskState();
                postOnChangedPresentationState();
                postOnChangedLoadingState();
                postOnSucceededLoading();
            }
        });

        // Sent right away so observers see the new loading state before the first progress report.
        postOnChangedLoadingState();
        return true;

    }

    // Actions

    public boolean continueDownload(DataProcessorProvider dataProcessorProvider) {
        Assertions.assertTrue(!mIsInvalidated);
        Assertions.assertTrue(mLoader == null);
        // Only a partial download can be continued; it resumes from the URL saved by
        // startDownload.
        Assertions.assertTrue(mDiskState == DiskState.PARTIALLY_DOWNLOADED);

        final URL url = mMetadata.getUrl();
        Assertions.assertTrue(url != null);

        if (url == null) {
            Log.error("No url, download hasn't been started?");
            return false;
        }

        return startOrContinueDownload(url, dataProcessorProvider);
    }

    public boolean continueDownload(String password,
                                    String salt) {
        return continueDownload(dataProcessorProvider(password, salt));
    }

    // Accessors

    public DiskState getDiskState() {
        return mDiskState;
    }

    public @NonNull
    Guid getGuid() {
        return mMetadata.getGuid();
    }

    public Listener getListener() {
        return mListener;
    }

    public LoadingState getLoadingState() {
        Assertions.assertTrue(!mIsInvalidated);

        // Null means no download is running; otherwise a fresh snapshot of the loader's byte
        // counts.
        if (mLoader == null) {
            return null;
        }
        return new LoadingState(mLoader.getBytesDownloaded(), mLoader.getExpectedBytesToDownload());
    }

    public PresentationState getPresentationState() {
        Assertions.assertTrue(!mIsInvalidated);
        // Presentable only when fully downloaded; a partial download is not.
        return getDiskState() == DiskState.DOWNLOADED ? PresentationState.PRESENTABLE : PresentationState.UNPRESENTABLE;
    }

    public @Nullable Integer getVersion() {
        if (mMetadata.hasArchiveVersion()) {
            return mMetadata.getArchiveVersion();
        } else {
            return null;
        }
    }

    // Methods

    @Nullable
    public Intent intentForReadingActivity(Context context) {
        // Null unless fully downloaded; the intent carries only the guid string.
        if (getPresentationState() != PresentationState.PRESENTABLE) {
            return null;
        }

        final Intent intent = new Intent(context, ReadingActivity.class);
        intent.putExtra(BOOK_READING_ACTIVITY_INTENT_GUID_KEY, getGuid().toString());
        return intent;
    }

    public void invalidate() {
        // Drops the loader so its late callbacks fail the identity check; no listener events are
        // sent.
        mIsInvalidated = true;
        if (mLoader != null) {
            mLoader.cancel();
            mLoader = null;
        }
    }

    public boolean loadState() {
        Assertions.assertTrue(!mIsInvalidated);

        // This loader only inspects the disk and is never kept as mLoader.
        Loader loader = mFactory.newLoader();
        loader.loadState();
        mDiskState = diskState(loader, mMetadata);
        // An undownloaded result also deletes leftover downloaded and extracted archives, such as
        // a partial download whose URL was never saved. The method always returns true.
        if (mDiskState == DiskState.UNDOWNLOADED) {
            loader.removeDownloadedArchive();
            loader.removeExtractedArchive();
        }

        return true;

    }

    /**
     * Returns null, after logging, when no URL has been saved; otherwise the factory builds a
     * reader for that URL.
     */
    public ModelReader modelReader() {
        URL archiveUrl = mMetadata.getUrl();
        if (archiveUrl == null) {
            Log.error("Metadata URL is null");
            return null;
        } else {
            return mFactory.newModelReader(archiveUrl);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean startDownload(URL url,
                                 int archiveVersion,
                                 DataProcessorProvider dataProcessorProvider) {

        Assertions.assertTrue(!mIsInvalidated);
        Assertions.assertTrue(mLoader == null);
        Assertions.assertTrue(mDiskState == DiskState.UNDOWNLOADED);

        // URL and archive version are saved only after the loader has started, so a refused start
        // leaves the metadata untouched; a failed save is only logged and true is still returned.
        if (!startOrContinueDownload(url, dataProcessorProvider)) {
            return false;
        }

        mMetadata.setUrl(url);
        mMetadata.setArchiveVersion(archiveVersion);
        saveMetadata();
        return true;

    }

    public boolean startDownload(URL url, int archiveVersion, String password, String salt) {
        return startDownload(url, archiveVersion, dataProcessorProvider(password, salt));
    }

    public void stopLoading() {
        Assertions.assertTrue(!mIsInvalidated);
        // Requires a running download; the stop is reported as a loading state change and then the
        // stopped event, and the disk state is left unchanged.
        Assertions.assertTrue(mLoader != null);

        mLoader.cancel();
        mLoader = null;
        postOnChangedLoadingState();
        postOnStoppedLoading();
    }

}
