/*
 * Immutable parameter set for one URL download: the URL, method (GET by default), optional
 * headers, timeout, upload bytes, content type, destination file and retry count, where a null
 * value leaves that setting unset.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL

public class UrlDownloadRequest(
    public val url: URL,
    public val method: URLDownload.RequestMethod = URLDownload.RequestMethod.GET,
    public val headers: Map<String, String>? = null,
    public val timeoutInMilliseconds: Int? = null,
    public val prioritized: Boolean = false,
    public val contentType: ContentType? = null,
    public val bytesToUpload: ByteArray? = null,
    public val destinationFile: File? = null,
    public val maxRetryCount: Int? = null,
    public val downloadBodyForErrorResponses: Boolean = false,
)
