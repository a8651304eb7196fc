/*
 * Starts one download per manifest file and then tracks them under the object's lock. Per-file
 * byte counts feed the summed progress, a countdown of remaining files triggers success, and a
 * finished flag turns every later callback into a no-op once the session has succeeded, failed or
 * been cancelled. Each file's listener object also serves as that file's key in the byte map. A
 * second start call would add to the same totals and download list.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads every file of a manifest into the destination folder, each under its relative path,
 * all at once. The progress is the bytes received of all files against the sum of their sizes
 * (files of unknown size count as they arrive). The first failed file fails the session and
 * cancels the others.
 */
public class DownloadSession {
    public interface Listener {
        void onProgress(long bytesRead, long contentLength);

        void onFileDownloaded(String relativePath);

        /** The exception is null when every file is on disk. */
        void onComplete(Exception exception);
    }

    private final IManifestFileDownloadFactory mDownloadFactory;
    private final String mDestinationFolderPath;
    private final boolean mCanUseCache;
    private final List<IFileDownload> mDownloads = new ArrayList<>();
    /** The bytes received of each file, kept under the file's listener. */
    private final Map<FileDownloadListener, Long> mReceivedBytes = new HashMap<>();
    private long mTotalBytes = 0;
    private int mRemaining = 0;
    private boolean mFinished = false;

    public DownloadSession(IManifestFileDownloadFactory downloadFactory, String destinationFolderPath, boolean canUseCache) {
        mDownloadFactory = downloadFactory;
        mDestinationFolderPath = destinationFolderPath;
        mCanUseCache = canUseCache;
    }

    public synchronized void start(Manifest manifest, Listener listener) {
        List<ManifestFile> files = manifest.getFiles();
        mRemaining = files.size();
        // An empty manifest completes at once with success and starts nothing.
        if (mRemaining == 0) {
            finish(listener, null);
            return;
        }
        for (ManifestFile file : files) {
            // An unknown size of -1 adds nothing here, so such a file counts only once its bytes
            // arrive.
            mTotalBytes += Math.max(file.getSize(), 0);
            File destinationFile = new File(mDestinationFolderPath, file.getRelativePath());
            // A path that escapes the folder, such as "../x", fails the whole session before any
            // download has started, because downloads are only started in the next loop.
            if (!isInsideDestination(destinationFile)) {
                finish(listener, new Exception("Invalid file path " + file.getRelativePath()));
                return;
            }
            String destinationPath = destinationFile.getAbsolutePath();
            mDownloads.add(mDownloadFactory.getFileDownload(file.getRemoteUrl(), file.getHashId(), file.getSize(), destinationPath, mCanUseCache));
        }
        List<IFileDownload> downloads = new ArrayList<>(mDownloads);
        // Index i matches files because mDownloads was filled in manifest order.
        for (int i = 0; i < downloads.size(); i++) {
            String relativePath = files.get(i).getRelativePath();
            downloads.get(i).start(new FileDownloadListener() {
                @Override
                public void onStart(IFileDownload fileDownload) {
                }

                @Override
                public void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes) {
                    // This anonymous listener is unique to its file, so passing it identifies the
                    // file in the byte map.
                    progress(this, downloadedBytes, listener);
                }

                @Override
                public void onFailedDownload(IFileDownload fileDownload, int statusCode, Exception exception) {
                    failed(listener, exception != null ? exception : new Exception("Downloading " + relativePath + " failed, status " + statusCode));
                }

                @Override
                public void onSucceedDownloadToPath(IFileDownload fileDownload, String path, int statusCode) {
                    // The file's length on disk becomes its final byte count.
                    succeeded(relativePath, new File(path).length(), this, listener);
                }
            });
        }
    }

    public synchronized void cancel() {
        mFinished = true;
        for (IFileDownload download : mDownloads) {
            download.cancel();
        }
    }

    /**
     * Sums every file's latest count and raises the total to at least that sum, so unknown-size
     * files never push past 100%. For example, sizes 100 and unknown with 100 and 30 bytes
     * received report 130 of 130.
     */
    private synchronized void progress(FileDownloadListener file, long downloadedBytes, Listener listener) {
        if (mFinished) {
            return;
        }
        mReceivedBytes.put(file, downloadedBytes);
        long received = 0;
        for (long bytes : mReceivedBytes.values()) {
            received += bytes;
        }
        listener.onProgress(received, Math.max(mTotalBytes, received));
    }

    private synchronized void succeeded(String relativePath, long size, FileDownloadListener file, Listener listener) {
        if (mFinished) {
            return;
        }
        progress(file, size, listener);
        listener.onFileDownloaded(relativePath);
        // When the countdown reaches zero, the session succeeds.
        mRemaining--;
        if (mRemaining == 0) {
            finish(listener, null);
        }
    }

    private synchronized void failed(Listener listener, Exception exception) {
        if (mFinished) {
            return;
        }
        // Cancelling first sets mFinished, so the other files' later callbacks are ignored and
        // onComplete is reported only once.
        cancel();
        listener.onComplete(exception);
    }

    /**
     * Called only from synchronized methods, so it needs no lock of its own.
     */
    private void finish(Listener listener, Exception exception) {
        mFinished = true;
        listener.onComplete(exception);
    }

    private boolean isInsideDestination(File file) {
        try {
            String folder = new File(mDestinationFolderPath).getCanonicalPath();
            // The separator suffix stops a sibling such as folder2 from passing for folder and
            // rejects the folder itself; a path that cannot be resolved counts as outside.
            return file.getCanonicalPath().startsWith(folder + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
