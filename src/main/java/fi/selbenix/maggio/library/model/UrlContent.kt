/*
 * Reads an optional linked-URL description from JSON: "url_content" supplies the URL, and sibling
 * keys give the token kind, fragment key and load flags.
 */
package fi.selbenix.maggio.library.model

import fi.selbenix.common.extensions.optStringOrNull
import java.net.URL
import org.json.JSONObject

data class UrlContent(
    val url: URL,
    val requestToken: TokenSource?,
    val tokenFragmentKey: String?,
    val noPreload: Boolean,
    val loadOnce: Boolean,
) {
    enum class TokenSource(val value: String) {
        OAUTH2_ACCESS("oauth2_access"),
        OAUTH2_ID("oauth2_id"),
    }

    companion object {
        fun parse(json: JSONObject): UrlContent? {
            val urlString = json.optStringOrNull("url_content")
            return if (urlString != null) {
                // The URL constructor throws on a malformed string, so a bad value aborts parsing
                // instead of yielding null.
                val url = URL(urlString)
                val requestTokenString = json.optStringOrNull("url_content_request_token")
                // A missing or unknown token name matches no entry and leaves requestToken null,
                // while "oauth2_access" gives OAUTH2_ACCESS.
                val requestToken = TokenSource.values().firstOrNull { it.value == requestTokenString }
                UrlContent(url = url,
                    requestToken = requestToken,
                    tokenFragmentKey = json.optStringOrNull("url_content_token_fragment_key"),
                    noPreload = json.optBoolean("url_content_no_preload"),
                    loadOnce = json.optBoolean("url_content_load_once"))
            } else {
                null
            }
        }
    }
}
