package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Base download class that is used to get the files into given location.
 * The downloaded file needs to have a size of downloadSize before moving to the destinationPath.
 * If the downloaded file does not match this size, an error -1 is returned.
 * The file will be downloaded into downloadPath.
 * If there already exists a file that matches passed parameters, it is reused and succeeded.
 */
public class ManifestFileDownload implements IFileDownload, FileDownloadListener
{

    /**
     * getDownload is called only when a real download is needed. The wrapped download is never
     * created when the preflight check reuses an existing file.
     */
    public interface DownloadFactory
    {
        IFileDownload getDownload();
    }

    private final String mDestinationPath;
    private final String mDownloadPath;
    /**
     * A value of -1 means the size is unknown. All size checks are then skipped.
     */
    private final long mDownloadSize;
    private final DownloadFactory mDownloadFactory;
    private IFileDownload mFileDownload;
    private FileDownloadListener mListener;
    private final Executor mFilesystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private boolean mCancelled = false;

    /**
     * Initiates the file download that downloads into destination path.
     * The file needs to exist before it can be handed over the to the callback.
     *
     * @param destinationPath   the path where the file needs to exist.
     * @param downloadPath      the path where the file will be downloaded before moved to the destination path.
     * @param downloadSize      the expected size of the file
     * @param downloadFactory   used to located the downloader for the actual file download.
     * @param filesystemExecutor executor which is used to all filesystem operation (checking size, migrating file)
     * @param callbackQueue queue on which delegate and progress updating is done
     */
    public ManifestFileDownload(String destinationPath,
                                String downloadPath,
                                long downloadSize,
                                DownloadFactory downloadFactory,
                                Executor filesystemExecutor,
                                RunnableQueue callbackQueue)
    {
        mDestinationPath = destinationPath;
        mDownloadPath = downloadPath;
        mDownloadSize = downloadSize;
        mDownloadFactory = downloadFactory;
        mFilesystemExecutor = filesystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    /**
     * Failures are reported only once a listener has been set by start.
     */
    private void failed(int responseCode, Exception exception)
    {
        if (mListener != null)
        {
            mCallbackQueue.post(() -> mListener.onFailedDownload(this, responseCode, exception));
        }
    }

    private void fileDownloaded(String path)
    {
        mFilesystemExecutor.execute(() ->
        {
            File downloadFile = new File(path);

            // For example, an expected size of 1000 with a 999-byte file fails with code -1. A
            // size of -1 accepts any length.
            if (downloadFile.length() != mDownloadSize && mDownloadSize != -1)
            {
                failed(-1, null);
                return;
            }

            File destination = new File(mDestinationPath);
            if (!destination.getParentFile().exists())
            {
                if (!destination.getParentFile().mkdirs())
                {
                    failed(-1, null);
                    return;
                }
            }

            // The file is moved, not copied. If renameTo fails, for instance across file systems,
            // the result is reported as failure -1.
            if (downloadFile.renameTo(destination))
            {
                successfulFileDownload(mDestinationPath);
            }
            else
            {
                failed(-1, null);
            }
        });
    }

    private void notifyReceivedBytes(long receivedBytes, long totalBytes)
    {
        if (mListener != null)
        {
            mCallbackQueue.post(() -> mListener.onDownloadProgress(this, receivedBytes, totalBytes));
        }
    }

    // FileDownloadListener implementation
    @Override
    public void onStart(IFileDownload download)
    {
        onStart();
    }

    @Override
    public void onFailedDownload(IFileDownload download, int code, Exception e)
    {
        failed(code, e);
    }

    @Override
    public void onDownloadProgress(IFileDownload download, long receivedBytes, long totalBytes)
    {
        onDownloadProgress(receivedBytes, totalBytes);
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload download, String path, int statusCode)
    {
        // The path reported by the inner download is the one size-checked and moved, whatever
        // mDownloadPath holds.
        fileDownloaded(path);
    }

    // End FileDownloadListener

    private void onDownloadProgress(long receivedBytes, long size)
    {
        if (mListener != null)
        {
            mCallbackQueue.post(() -> mListener.onDownloadProgress(this, receivedBytes, size));
        }
    }

    private void onStart()
    {
        if (mListener != null)
        {
            mCallbackQueue.post(() -> mListener.onStart(this));
        }
    }

    private void preflightCheck()
    {
        mFilesystemExecutor.execute(() ->
        {
            File checkFile = new File(mDestinationPath);

            if (checkFile.exists())
            {
                // destination already exists, just check is size matches and succeed

                if (mDownloadSize != -1 && checkFile.length() != mDownloadSize)
                {
                    // The size does not match, unlink the old file and start downloading it.
                    // this might be a broken download
                    checkFile.delete();
                    startActualDownload();
                    return;
                }
                else
                {
                    // Progress is reported only for a known, positive size. With a size of 0 or
                    // -1, no progress event is sent.
                    if (mDownloadSize > 0)
                    {
                        notifyReceivedBytes(mDownloadSize, mDownloadSize);
                    }
                    // Succeed straight away.
                    successfulFileDownload(mDestinationPath);
                    return;
                }
            }
            // There is no existing file in the target location. Start downloading and store the file into the temp directory.

            File existingPartialFile = new File(mDownloadPath);

            if (existingPartialFile.exists())
            {
                // If there is partial file on the download location, check the size and if it matches, bypass the download, otherwise remove the file and do regular execution flow.
                long existingPartialFileSize = existingPartialFile.length();
                if (mDownloadSize == -1)
                {
                    // With an unknown size, an existing partial file cannot be verified, so it is removed and downloaded again.
                    if (!existingPartialFile.delete())
                    {
                        failed(-1, null);
                    }
                    else
                    {
                        startActualDownload();
                    }
                }
                else
                {
                    if (existingPartialFileSize == mDownloadSize)
                    {
                        // Report the full size as received before completing the download.
                        notifyReceivedBytes(mDownloadSize, mDownloadSize);
                        fileDownloaded(mDownloadPath);
                    }
                    else
                    {
                        if (!existingPartialFile.delete())
                        {
                            failed(-1, null);
                        }
                        else
                        {
                            startActualDownload();
                        }
                    }
                }
                return;
            }

            startActualDownload();
        });
    }

    /**
     * getDownload runs on the callback queue, and mFileDownload is assigned there. A cancel that
     * runs before this finds no inner download to cancel.
     */
    private void startActualDownload()
    {
        mCallbackQueue.post(() ->
        {
            mFileDownload = mDownloadFactory.getDownload();

            // This object is the listener of the inner download. Its events are re-posted to
            // mListener on the callback queue.
            mFileDownload.start(this);
        });
    }

    private void successfulFileDownload(String path)
    {
        if (mListener != null)
        {
            // Always reports status code -1, whatever status the inner download returned.
            mCallbackQueue.post(() -> mListener.onSucceedDownloadToPath(this, path, -1));
        }
    }

    @Override
    public void cancel()
    {
        // mCancelled is checked only in start. After start, cancel reaches only an inner download
        // that has already been created.
        mCancelled = true;
        if (mFileDownload == null)
        {
            return;
        }
        mFileDownload.cancel();
    }

    @Override
    public void start(FileDownloadListener listener)
    {
        if (mCancelled)
        {
            return;
        }

        // Stored before preflightCheck, because every callback path reads mListener.
        mListener = listener;

        preflightCheck();
    }
}
