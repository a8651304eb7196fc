package fi.selbenix.common.richiefetch.download;

/**
 * Makes the download of one manifest file: its URL, the name it is stored under while shared (its
 * hash), its size (-1 when unknown) and its destination.
 */
public interface IManifestFileDownloadFactory {
    IFileDownload getFileDownload(String url, String storingFileName, long downloadSize, String destinationPath, boolean useCache);
}
