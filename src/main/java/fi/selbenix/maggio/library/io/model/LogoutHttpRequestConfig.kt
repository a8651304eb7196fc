/*
 * Parses a logout request description from JSON into a typed config: the target URL, HTTP method,
 * string headers, string body fields and a token choice. parse returns null and logs a warning
 * when the url is missing or malformed, or when a given method or token is not recognised. Absent
 * optional fields fall back to defaults or empty maps.
 */
package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.optStringOrNull
import fi.selbenix.common.urldownload.URLDownload
import org.json.JSONObject
import java.net.URL

data class LogoutHttpRequestConfig(
    val url: URL,
    val method: URLDownload.RequestMethod,
    val headers: Map<String, String>,
    val body: Map<String, String>,
    val token: Token,
) {
    enum class Token(val value: String) {
        AUTO("auto"),
        ACCESS("access"),
        ID("id"),
        ENTITLEMENTS("entitlements"),
        NONE("none"),
    }

    companion object {
        /**
         * Only url is required; when their keys are absent, method falls back to POST and token to
         * AUTO.
         */
        fun parse(obj: JSONObject): LogoutHttpRequestConfig? {
            val url =
                obj.optStringOrNull("url")
                    ?.let { runCatching { URL(it) }.getOrNull() }
                    ?: run {
                        Log.warn("Invalid logout_http_request: missing or invalid url")
                        return null
                    }

            val method =
                obj.optStringOrNull("method")
                    ?.let {
                        // A method that fromString rejects ends the parse with null instead of
                        // falling back to POST.
                        runCatching { URLDownload.RequestMethod.fromString(it) }.getOrNull()
                            ?: run {
                                Log.warn("Invalid logout_http_request: unknown method '$it'")
                                return null
                            }
                    } ?: URLDownload.RequestMethod.POST

            val token =
                obj.optStringOrNull("token")
                    ?.let {
                        // Only the input is lowercased, so "Access" and "ACCESS" both pick ACCESS;
                        // the enum values are already lowercase.
                        Token.entries.firstOrNull { token -> token.value == it.lowercase() }
                            ?: run {
                                Log.warn("Invalid logout_http_request: unknown token '$it'")
                                return null
                            }
                    } ?: Token.AUTO

            // Header entries whose value is not a JSON string, such as numbers or nested objects,
            // are dropped silently; a missing headers object gives an empty map.
            val headers =
                obj.optJSONObject("headers")
                    ?.let { headersObj ->
                        headersObj.keys().asSequence()
                            .mapNotNull { key -> (headersObj.opt(key) as? String)?.let { key to it } }
                            .toMap()
                    }.orEmpty()

            // Built the same way as headers: non-string values are skipped, and no body object
            // gives an empty map.
            val body =
                obj.optJSONObject("body")
                    ?.let { bodyObj ->
                        bodyObj.keys().asSequence()
                            .mapNotNull { key -> (bodyObj.opt(key) as? String)?.let { key to it } }
                            .toMap()
                    }.orEmpty()

            return LogoutHttpRequestConfig(url, method, headers, body, token)
        }
    }
}
