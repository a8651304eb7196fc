package fi.selbenix.common.interfaces;

import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;

/**
 * Makes downloads that are not queued yet.
 */
public interface UrlDownloadFactory {
    URLDownload downloadToFile(URL url, File targetFile);

    URLDownload downloadToMemory(URL url);
}
