package fi.selbenix.common.richiefetch.download;

/**
 * Hears how one file download goes. A status code of -1 or 0 means no HTTP response was involved.
 */
public interface FileDownloadListener {
    void onStart(IFileDownload fileDownload);

    void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes);

    void onFailedDownload(IFileDownload fileDownload, int statusCode, Exception exception);

    void onSucceedDownloadToPath(IFileDownload fileDownload, String path, int statusCode);
}
