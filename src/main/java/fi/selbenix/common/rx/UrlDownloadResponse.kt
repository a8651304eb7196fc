/*
 * Turns a finished URLDownload into a response with its status code and a header lookup, in one of
 * two forms: Memory holds the downloaded bytes, and File is built from the download's destination
 * file. Each factory stores a method reference to the download, so responseHeader reads from that
 * download object whenever it is called.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

public sealed class UrlDownloadResponse private constructor(
    private val getHeader: (String) -> String?,
    public val statusCode: Int,
) {
    public fun responseHeader(name: String): String? {
        return getHeader(name)
    }

    public class Memory(
        public val bytes: ByteArray,
        getHeader: (String) -> String?,
        statusCode: Int,
    ) : UrlDownloadResponse(getHeader, statusCode) {

        public companion object {
            /**
             * A response whose body was skipped (an error status) has an empty body; its status tells.
             */
            public fun make(download: URLDownload): Memory = Memory(
                download.downloadedBytes ?: ByteArray(0),
                download::getResponseHeader,
                download.httpStatusCode,
            )
        }
    }

    public class File(
        file: java.io.File,
        getHeader: (String) -> String?,
        statusCode: Int,
    ) : UrlDownloadResponse(getHeader, statusCode) {

        public companion object {
            public fun make(download: URLDownload): File? = when (val destinationFile = download.destinationFile) {
                // error throws IllegalStateException, so a download with no destination file fails
                // here rather than returning null.
                null -> error("Destination file not set")
                else -> File(destinationFile, download::getResponseHeader, download.httpStatusCode)
            }
        }
    }
}
