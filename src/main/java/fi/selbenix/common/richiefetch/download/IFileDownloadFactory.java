package fi.selbenix.common.richiefetch.download;

/**
 * Makes the download of a URL into a file, or null when none can be made.
 */
public interface IFileDownloadFactory {
    IFileDownload getFileDownload(String url, String destinationPath, boolean useCache);
}
