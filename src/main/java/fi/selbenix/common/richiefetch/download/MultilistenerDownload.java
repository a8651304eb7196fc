/*
 * Shares one underlying download among several deduplicated download entries and passes its events
 * on to each entry that is not cancelled. An owner listener, held weakly, hears about success or
 * failure before the entries do. On success, the file-system executor copies the downloaded
 * temporary file to each entry's own destination path, posts each result to the callback queue,
 * then empties the entry list and deletes the temporary file. Entries are notified of completion
 * once, because the list is cleared afterwards.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class MultilistenerDownload implements FileDownloadListener {
    interface RichieFetchMultilistenerDownloadListener {
        void onSucceedDownloadToPath(MultilistenerDownload download, String downloadPath);
        void onFailedDownload(MultilistenerDownload download, Exception e);
    }

    String hashId;
    IFileDownload download;
    boolean isStarted;
    private WeakReference<RichieFetchMultilistenerDownloadListener> mListener;
    private final List<DeduplicatedFileDownload> mListenerDownloads = new ArrayList<>();
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;

    public MultilistenerDownload(Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    /**
     * Returns a copy taken under the lock, so callbacks can loop over it while other threads add
     * or remove entries.
     */
    private List<DeduplicatedFileDownload> listeners() {
        synchronized (mListenerDownloads) {
            return new ArrayList<DeduplicatedFileDownload>(mListenerDownloads);
        }
    }

    public void addListenerDownload(DeduplicatedFileDownload download) {
        synchronized (mListenerDownloads) {
            mListenerDownloads.add(download);
        }
    }

    public int numListeners() {
        return mListenerDownloads.size();
    }

    @Override
    public void onDownloadProgress(IFileDownload unusedFileDownload, long downloadedBytes, long totalBytes) {
        for (DeduplicatedFileDownload dedupedDownload : listeners()) {
            if (dedupedDownload.isCancelled()) { continue; }
            if (dedupedDownload.mListener != null) { dedupedDownload.mListener.onDownloadProgress(dedupedDownload, downloadedBytes, totalBytes); }
        }
    }

    @Override
    public void onFailedDownload(IFileDownload unusedFileDownload, int statusCode, Exception e) {
        // The owner is null if no listener was set or it has been garbage-collected, and it is
        // then skipped.
        RichieFetchMultilistenerDownloadListener owner = mListener != null ? mListener.get() : null;
        if (owner != null) { owner.onFailedDownload(this, e); }

        for (DeduplicatedFileDownload dedupedDownload : listeners()) {
            if (dedupedDownload.isCancelled()) { continue; }
            if(dedupedDownload.mListener != null) { dedupedDownload.mListener.onFailedDownload(dedupedDownload, statusCode, e); }
        }
        // Clearing after failure stops entries from receiving any further completion.
        synchronized (mListenerDownloads) {
            mListenerDownloads.clear();
        }
    }

    @Override
    public void onStart(IFileDownload unusedFileDownload) {
        for (DeduplicatedFileDownload dedupedDownload : listeners()) {
            if (dedupedDownload.isCancelled()) { continue; }
            if (dedupedDownload.mListener != null) { dedupedDownload.mListener.onStart(dedupedDownload); }
        }
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload unusedFileDownload, String downloadPath, int statusCode) {
        RichieFetchMultilistenerDownloadListener owner = mListener != null ? mListener.get() : null;
        if (owner != null) { owner.onSucceedDownloadToPath(this, downloadPath); }
        // The owner is told before any copying starts, and the copies run off the calling thread.
        mFileSystemExecutor.execute(() -> {
            for (DeduplicatedFileDownload dedupedDownload : listeners()) {
                if (dedupedDownload.isCancelled()) { continue; }
                File destinationFile = new File(dedupedDownload.destinationPath());
                destinationFile.getParentFile().mkdirs();

                // mkdirs returns false when the directory already exists, so the result is judged
                // by whether the parent exists afterwards.
                boolean fileCopySucceeded = destinationFile.getParentFile().exists();

                // An existing destination file is not overwritten and counts as a successful copy.
                if (fileCopySucceeded && !destinationFile.exists()) {
                    File tempFile = new File(downloadPath);
                    fileCopySucceeded = Helpers.copyFile(tempFile, destinationFile);
                }
                // Checking cancellation again after a copy that may be slow means an entry
                // cancelled meanwhile gets no callback.
                if (dedupedDownload.isCancelled()) { continue; }

                if (dedupedDownload.mListener != null) {
                    // The result is copied into a local that does not change, so the posted lambda
                    // can capture it.
                    boolean copySucceeded = fileCopySucceeded;
                    mCallbackQueue.post(() -> {
                        if (copySucceeded) { dedupedDownload.mListener.onSucceedDownloadToPath(dedupedDownload, dedupedDownload.destinationPath(), statusCode); }
                        else { dedupedDownload.mListener.onFailedDownload(dedupedDownload, statusCode, null); }
                    });
                }
            }

            synchronized (mListenerDownloads) {
                mListenerDownloads.clear();
            }
            // The temporary file is deleted only after every entry has been copied from it.
            File tempFile = new File(downloadPath);
            if (!tempFile.delete()) { Log.error("Couldn't remove downloaded file: " + downloadPath); }
        });
    }

    public void removeListenerDownload(DeduplicatedFileDownload download) {
        synchronized (mListenerDownloads) {
            mListenerDownloads.remove(download);
        }
    }

    public void setListener(RichieFetchMultilistenerDownloadListener listener) {
        // A weak reference keeps this download from holding its owner in memory.
        mListener = new WeakReference(listener);
    }
}
