/*
 * getFileDownload only builds a handle. The shared work begins when the handle's start calls add,
 * which keys a MultilistenerDownload by hashId in mDownloads, creates its real download from the
 * wrapped factory and starts it once. remove and the success or failure callbacks drop the entry,
 * so a later request for the same hash starts a fresh download. All access to the map is
 * synchronized on this object.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Downloads a file that several downloads want at the same time (same hash) once: the first starts
 * it into the downloaded files folder, each gets a copy at its own destination. A shared download
 * is cancelled when the last of its downloads is.
 */
public class DeduplicationDownloader implements IManifestFileDownloadFactory, MultilistenerDownload.RichieFetchMultilistenerDownloadListener {
    private final IManifestFileDownloadFactory mDownloadFactory;
    private final String mDownloadedFilesPath;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private final Map<String, MultilistenerDownload> mDownloads = new HashMap<>();

    public DeduplicationDownloader(IManifestFileDownloadFactory downloadFactory, String downloadedFilesPath, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mDownloadFactory = downloadFactory;
        mDownloadedFilesPath = downloadedFilesPath;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public IFileDownload getFileDownload(String url, String storingFileName, long downloadSize, String destinationPath, boolean useCache) {
        return new DeduplicatedFileDownload(this, url, storingFileName, downloadSize, destinationPath, useCache);
    }

    synchronized void add(DeduplicatedFileDownload download) {
        MultilistenerDownload shared = mDownloads.get(download.hashId);
        if (shared == null) {
            shared = new MultilistenerDownload(mFileSystemExecutor, mCallbackQueue);
            shared.hashId = download.hashId;
            // The shared download takes its url, size and cache flag from the first requester and
            // writes to a file named by hashId under mDownloadedFilesPath. The values of later
            // requesters are not used.
            shared.download = mDownloadFactory.getFileDownload(download.url, download.hashId, download.size,
                    new File(mDownloadedFilesPath, download.hashId).getAbsolutePath(), download.useCache);
            shared.setListener(this);
            mDownloads.put(download.hashId, shared);
        }
        shared.addListenerDownload(download);
        // isStarted stops a second add from starting the same download again.
        if (!shared.isStarted) {
            shared.isStarted = true;
            shared.download.start(shared);
        }
    }

    synchronized void remove(DeduplicatedFileDownload download) {
        MultilistenerDownload shared = mDownloads.get(download.hashId);
        if (shared == null) {
            return;
        }
        shared.removeListenerDownload(download);
        // The download is cancelled only when no listener remains. For example, when two handles
        // share a download, cancelling one leaves it running, and cancelling the second removes
        // and cancels it.
        if (shared.numListeners() == 0) {
            mDownloads.remove(download.hashId);
            shared.download.cancel();
        }
    }

    @Override
    public synchronized void onSucceedDownloadToPath(MultilistenerDownload download, String downloadPath) {
        mDownloads.remove(download.hashId);
    }

    @Override
    public synchronized void onFailedDownload(MultilistenerDownload download, Exception e) {
        mDownloads.remove(download.hashId);
    }
}
