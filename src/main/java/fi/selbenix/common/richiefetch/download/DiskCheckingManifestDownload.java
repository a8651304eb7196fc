/*
 * Tries each candidate path in order on the file system executor and copies the first existing
 * regular file to the destination. If a copy succeeds, the listener is told of success on the
 * callback queue with status 0. Otherwise the fallback download is started on the callback queue
 * with the same listener. Cancelling sets a flag that is checked between candidates and also
 * cancels the fallback.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Download that copies file from one of passed path to given destination path.
 * Fallback download is used if no file exists.
 */
public class DiskCheckingManifestDownload implements IFileDownload
{

    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    /**
     * Checked before each candidate path, so a cancel stops the search between copies but not
     * during one.
     */
    private boolean mIsCancelled = false;

    private final List<String> mPotentialPaths;
    private final String mDestinationPath;

    private final IFileDownload mFallbackDownload;

    public DiskCheckingManifestDownload(List<String> potentialPaths, String destinationPath, IFileDownload fallbackDownload, Executor fileExecutor, RunnableQueue callbackQueue)
    {
        mPotentialPaths = potentialPaths;
        mDestinationPath = destinationPath;
        mFallbackDownload = fallbackDownload;
        mFileSystemExecutor = fileExecutor;
        mCallbackQueue = callbackQueue;
    }

    /**
     * Returns false on cancellation, an empty list, or when no candidate exists; a failed copy
     * moves on to the next path.
     */
    private boolean findAndCopyFile()
    {
        for (String path : mPotentialPaths)
        {
            if (mIsCancelled)
            {
                return false;
            }

            File potentialFile = new File(path);
            if (!potentialFile.exists() || potentialFile.isDirectory())
            {
                continue;
            }

            if (Helpers.copyFile(new File(path), new File(mDestinationPath)))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void start(FileDownloadListener listener)
    {
        mFileSystemExecutor.execute(() ->
        {
            boolean copyResult = findAndCopyFile();

            if (copyResult)
            {
                mCallbackQueue.post(() -> listener.onSucceedDownloadToPath(this, mDestinationPath, 0));
            }
            else
            {
                // The fallback reports to the same listener, so the caller sees one download
                // either way.
                mCallbackQueue.post(() -> mFallbackDownload.start(listener));
            }
        });

    }

    @Override
    public void cancel()
    {
        mIsCancelled = true;
        mFallbackDownload.cancel();
    }
}
