package fi.selbenix.common.urldownload

/**
 * Decides from the response's status and headers whether its body is read.
 */
fun interface ResponseInterceptor {
    fun shouldDownloadBody(statusCode: Int, requestMethod: URLDownload.RequestMethod, responseHeaders: Map<String, String>): Boolean
}
