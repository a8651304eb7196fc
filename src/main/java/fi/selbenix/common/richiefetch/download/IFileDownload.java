package fi.selbenix.common.richiefetch.download;

/**
 * One file's download, told to its listener.
 */
public interface IFileDownload {
    void start(FileDownloadListener listener);

    void cancel();
}
