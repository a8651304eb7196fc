/*
 * Outcomes of fetching news: content with its MIME type, an HTTP status error, a content error, or
 * a caught exception.
 */
package fi.selbenix.maggio.library.news

import java.io.InputStream

internal sealed class NewsNetworkingResult {
    data class Ok(val content: InputStream, val mimeType: String): NewsNetworkingResult()
    data class HttpError(val responseCode: Int): NewsNetworkingResult()
    data object ContentError: NewsNetworkingResult()
    data class DownloadError(val exception: Exception): NewsNetworkingResult()
}
