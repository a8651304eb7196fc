/*
 * Wraps a URLDownload's bytes, HTTP status code and header lookup in one in-memory value.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

data class URLDownloadMemoryResponse(
    val bytes: ByteArray,
    private val getHeader: (String) -> String?,
    val statusCode: Int,
) {
    fun responseHeader(name: String) = getHeader(name)

    companion object {
        // Headers are not copied; each lookup calls the captured download again.
        fun make(download: URLDownload) =
            URLDownloadMemoryResponse(download.downloadedBytes, { download.getResponseHeader(it) }, download.httpStatusCode)
    }
}
