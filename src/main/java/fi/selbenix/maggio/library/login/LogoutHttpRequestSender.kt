/*
 * Turns the configured logout request into a UrlDownloadRequest and starts it in the given
 * coroutine scope, without waiting for or returning the result. makeRequest builds the headers:
 * first a bearer token from tokenProvider when the config names a token, then the configured
 * headers. It also picks a body encoding, and it yields null when a required token is missing.
 * send calls makeRequest and launches only when it got a request back. Outcomes, including thrown
 * errors and non-2xx statuses, are only logged.
 */
package fi.selbenix.maggio.library.login

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactoryInterface
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.io.model.LogoutHttpRequestConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Builds and sends the app's [LogoutHttpRequestConfig] request.
 * Failures are only logged.
 */
class LogoutHttpRequestSender(
    private val config: LogoutHttpRequestConfig,
    private val urlAsyncFactory: UrlAsyncFactoryInterface,
    private val tokenProvider: (LogoutHttpRequestConfig.Token) -> String?,
    private val scope: CoroutineScope,
) {
    internal fun makeRequest(): UrlDownloadRequest? {
        val headers = mutableMapOf<String, String>()

        // Token.NONE means no Authorization header is added. Any other kind must resolve to a
        // non-empty string, or the whole request is dropped.
        if (config.token != LogoutHttpRequestConfig.Token.NONE) {
            // An empty token counts as absent.
            val token = tokenProvider(config.token)?.takeIf { it.isNotEmpty() } ?: run {
                Log.warn("Logout HTTP request: no '${config.token.value}' token, skipping it")
                RichieErrorReporting.sendErrorReport(
                    "Logout HTTP request skipped: app config asks for a '${config.token.value}' token this app does not have",
                    "Context",
                    mapOf("URL" to config.url.toString())
                )
                // The null return makes send() skip launching anything.
                return null
            }
            headers["Authorization"] = "Bearer $token"
        }

        // Configured headers win over the bearer header. A configured "authorization" in any case
        // deletes the earlier "Authorization" key before it is stored, so the map never holds two
        // case variants of one name.
        config.headers.forEach { (name, value) ->
            headers.keys.removeIf { it.equals(name, ignoreCase = true) }
            headers[name] = value
        }

        // An empty body yields no content type and no uploaded bytes. Otherwise JSON is chosen
        // when the configured headers say so, and form encoding in every other case.
        val body = config.body.takeIf { it.isNotEmpty() }
        val contentType = body?.let {
            if (LogoutHttpRequestSenderKt.isJsonContentType(config.headers)) ContentType.JSON else ContentType.FORM
        }

        return UrlDownloadRequest(
            url = config.url,
            method = config.method,
            headers = headers,
            contentType = contentType,
            bytesToUpload = contentType?.let { LogoutHttpRequestSenderKt.encodeBody(config.body, it) },
        )
    }

    fun send() {
        val request = makeRequest() ?: return
        launchWithOuterScope(scope) {
            val response = try {
                // The cast to Memory sits inside the try, so a response of another kind lands in
                // the catch just like a network error.
                urlAsyncFactory.makeMemory(request) as UrlDownloadResponse.Memory
            } catch (exception: Throwable) {
                Log.warn(exception)
                null
            }

            if (response == null) return@launchWithOuterScope

            if (response.statusCode in 200..299) {
                Log.debug("Logout HTTP request: delivered")
            } else {
                Log.warn("Logout HTTP request: failed with HTTP ${response.statusCode}")
            }
        }
    }
}
