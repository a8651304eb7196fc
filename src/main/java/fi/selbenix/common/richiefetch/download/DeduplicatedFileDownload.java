/*
 * DeduplicationDownloader.getFileDownload hands out one of these handles per caller. start
 * registers the handle with the downloader under its hashId, and cancel marks it and unregisters
 * it. Both methods are synchronized on the handle, and the volatile flag lets isCancelled see a
 * cancel made on another thread without locking.
 */
package fi.selbenix.common.richiefetch.download;

/**
 * One download's share of a download that DeduplicationDownloader runs once for all who want the
 * same file.
 */
class DeduplicatedFileDownload implements IFileDownload {
    private final DeduplicationDownloader mDownloader;
    final String url;
    final String hashId;
    final long size;
    private final String mDestinationPath;
    final boolean useCache;
    FileDownloadListener mListener;
    private volatile boolean mCancelled = false;

    DeduplicatedFileDownload(DeduplicationDownloader downloader, String url, String hashId, long size, String destinationPath, boolean useCache) {
        mDownloader = downloader;
        this.url = url;
        this.hashId = hashId;
        this.size = size;
        mDestinationPath = destinationPath;
        this.useCache = useCache;
    }

    @Override
    public synchronized void start(FileDownloadListener listener) {
        // After cancel, start does nothing. A cancelled handle therefore never joins a shared
        // download.
        if (mCancelled) {
            return;
        }
        mListener = listener;
        mDownloader.add(this);
    }

    @Override
    public synchronized void cancel() {
        mCancelled = true;
        mDownloader.remove(this);
    }

    boolean isCancelled() {
        return mCancelled;
    }

    String destinationPath() {
        return mDestinationPath;
    }
}
