/*
 * Sets request headers and a download's content type from typed values, and can replace its
 * response interceptor with one that accepts every status code.
 */
package fi.selbenix.common.urldownload

fun URLDownload.setContentType(contentType: ContentType) {
    setContentType(contentType.typeName)
}

fun URLDownload.setAccept(contentType: ContentType) {
    setRequestHeader("Accept", contentType.typeName)
}

fun URLDownload.setIfNoneMatch(etag: String) {
    setRequestHeader("If-None-Match", etag)
}

/**
 * Reads the body of every response, error statuses included.
 */
fun URLDownload.downloadBodyForErrorResponses() {
    // This replaces the default interceptor, which reads the body of 2xx responses only.
    setResponseInterceptor { _, _, _ -> true }
}
