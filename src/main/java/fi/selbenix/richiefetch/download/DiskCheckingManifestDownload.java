/*
 * Supplies a file by copying the first usable local candidate to a destination path, and hands off
 * to a fallback IFileDownload when no candidate can be copied. start() runs the disk scan on the
 * file-system executor and then posts the outcome to the callback queue. The listener therefore
 * hears either one success from this object or every callback of the fallback download. cancel()
 * sets a flag that the scan reads, and also cancels the fallback.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class DiskCheckingManifestDownload implements IFileDownload {
    private final List<String> mPotentialPaths;
    private final String mDestinationPath;
    private final IFileDownload mFallbackDownload;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private boolean mIsCancelled = false;

    public DiskCheckingManifestDownload(List<String> potentialPaths,
                                        String destinationPath,
                                        IFileDownload fallbackDownload,
                                        Executor fileSystemExecutor,
                                        RunnableQueue callbackQueue) {
        mPotentialPaths = potentialPaths;
        mDestinationPath = destinationPath;
        mFallbackDownload = fallbackDownload;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public void cancel() {
        mIsCancelled = true;
        mFallbackDownload.cancel();
    }

    @Override
    public void start(final FileDownloadListener listener) {
        mFileSystemExecutor.execute(() -> {
            copyFromDiskOrFallback(listener);
        });
    }

    /**
     * Candidates are tried in list order. A missing path, a directory or a failed copy moves on to
     * the next one, and the first successful copy wins. An empty list, or a cancel seen before a
     * candidate, returns false.
     */
    private boolean findAndCopyFile() {
        for (String potentialPath : mPotentialPaths) {
            if (mIsCancelled) {
                return false;
            }

            File file = new File(potentialPath);
            if (file.exists() && !file.isDirectory()) {
                boolean fileCopied = Helpers.copyFile(new File(potentialPath), new File(mDestinationPath));
                if (fileCopied) {
                    return true;
                }
            }
        }

        return false;
    }

    private void notifySucceeded(FileDownloadListener listener) {
        // Reports a fixed status code of 0 together with the destination path.
        listener.onSucceedDownloadToPath(this, mDestinationPath, 0);
    }

    private void copyFromDiskOrFallback(final FileDownloadListener listener) {
        if (findAndCopyFile()) {
            mCallbackQueue.post(() -> notifySucceeded(listener));
        } else {
            // A false result includes cancellation, so a cancelled scan still starts the fallback,
            // whose cancel() has already been called. The listener is passed straight through to
            // the fallback.
            mCallbackQueue.post(() -> mFallbackDownload.start(listener));
        }
    }
}
