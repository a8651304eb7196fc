/*
 * Decides the follow-up requests of one URLDownload after a redirect or a failure, returning them
 * as lambdas for the Cronet callback to run rather than starting them itself. It is passed into
 * every request it creates, so retryCount grows across all attempts of the download. Redirects
 * carry Set-Cookie values forward only when they fit the target host, and failures are retried
 * immediately, after a growing delay, or not at all.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import java.net.HttpCookie
import java.net.MalformedURLException
import java.net.URL
import org.chromium.net.CronetException
import org.chromium.net.NetworkException
import org.chromium.net.UrlResponseInfo

internal class CronetRetryHandler(
    private val download: URLDownload,
    private val requestFactory: CronetRequestFactory,
) {
    private var retryCount = 0
    /**
     * A negative configured count means 3 retries; 0 disables retries.
     */
    private val maxRetryCount = if (download.getMaxRetryCount() >= 0) download.getMaxRetryCount() else 3

    fun isFullFileOnDisk(contentLength: Long): Boolean {
        // True only while the download asked for a full-file check and the response reports a
        // Content-Length of exactly 1.
        return download.checkForFullFileInNextRetry() && contentLength == 1L
    }

    fun cookieRedirectRequest(info: UrlResponseInfo?, newLocationUrl: String?): (() -> Unit)? {
        if (newLocationUrl != null && info != null) {
            val allHeaders = info.allHeaders
            if (allHeaders != null) {
                val sourceHost: String
                val targetHost: String
                try {
                    val sourceUrl = URL(info.url)
                    sourceHost = sourceUrl.host
                    targetHost = URL(sourceUrl, newLocationUrl).host
                } catch (e: MalformedURLException) {
                    return null
                }
                // With no matching headers the callback follows the redirect normally.
                val setCookieHeaders = allHeaders.get("Set-Cookie")
                    ?.filter { cookieAppliesTo(it, sourceHost, targetHost) }
                if (!setCookieHeaders.isNullOrEmpty()) {
                    val cookieValue = setCookieHeaders.joinToString(";")
                    download.setRequestHeader("Cookie", cookieValue)
                    // The Cookie header is set on the download itself, so later requests for it
                    // also send these values.
                    return { requestFactory.request(download, this@CronetRetryHandler, urlOverride = newLocationUrl).start() }
                }
            }
        }
        return null
    }

    private fun cookieAppliesTo(setCookie: String, sourceHost: String, targetHost: String): Boolean {
        // Same host, ignoring case, lets every Set-Cookie header through without parsing it.
        if (targetHost.equals(sourceHost, ignoreCase = true)) {
            return true
        }
        val cookies = try {
            HttpCookie.parse(setCookie)
        } catch (e: IllegalArgumentException) {
            return false
        }
        // Otherwise every cookie in the header needs a domain attribute that matches both the
        // source and target hosts; a header that fails to parse is dropped.
        return cookies.isNotEmpty() && cookies.all { cookie ->
            val domain = cookie.domain
            domain != null &&
                HttpCookie.domainMatches(domain, sourceHost) &&
                HttpCookie.domainMatches(domain, targetHost)
        }
    }

    fun retryRequest(exception: CronetException?): (() -> Unit)? {
        return when {
            retryCount < maxRetryCount -> {
                // The count is raised before the retry kind is chosen, so each branch below uses
                // one attempt.
                retryCount++

                if (exception is UnsatisfiableRangeException && download.checkForFullFileInNextRetry()) {
                    Log.debug { "Checking if file already exists on disk in full" }
                    // The extra true argument requests the full-file check flagged by the
                    // callback.
                    return { requestFactory.request(download, this@CronetRetryHandler, true).start() }
                }
                if (exception is NetworkException) {
                    Log.debug { "Retrying immediately" }
                    if (exception.immediatelyRetryable()) {
                        return {
                            requestFactory.request(download, this@CronetRetryHandler).start()
                        }
                    }
                    // Network errors that are not immediately retryable fall through to the
                    // delayed retry unless they are one of these two codes.
                    when (exception.errorCode) {
                        // no retry for these
                        NetworkException.ERROR_HOSTNAME_NOT_RESOLVED, NetworkException.ERROR_INTERNET_DISCONNECTED -> return null
                    }
                }
                return {
                    // back off longer on each retry
                    val secondsToWait = retryCount * 2L - 1L
                    Log.debug { "Retrying after $secondsToWait seconds." }
                    try {
                        // The sleep blocks whichever thread runs the lambda; an interruption is
                        // logged and the request starts anyway.
                        Thread.sleep(secondsToWait * 1000L)
                    } catch (e: Throwable) {
                        Log.warn(e)
                    }
                    requestFactory.request(download, this@CronetRetryHandler).start()
                }
            }
            else -> null
        }
    }
}
