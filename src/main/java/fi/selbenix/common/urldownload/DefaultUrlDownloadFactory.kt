package fi.selbenix.common.urldownload

import fi.selbenix.common.interfaces.UrlDownloadFactory
import java.io.File
import java.net.URL

/**
 * Makes plain downloads, with no headers of their own.
 */
fun defaultUrlDownloadFactory(): UrlDownloadFactory = object : UrlDownloadFactory {
    override fun downloadToFile(url: URL, targetFile: File): URLDownload = URLDownload(url, targetFile)

    override fun downloadToMemory(url: URL): URLDownload = URLDownload(url)
}
