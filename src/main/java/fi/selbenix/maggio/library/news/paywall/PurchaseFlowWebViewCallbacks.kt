/*
 * Turns a URL reported by a paywall page into a Callback. The scheme must be "maggio-callback",
 * the first path segment names the action, and the query parameters become params. Any other
 * scheme, a missing path segment, an opaque URI or an unknown action gives Unknown.
 */
package fi.selbenix.maggio.library.news.paywall

import android.net.Uri

object PurchaseFlowWebViewCallbacks {

    /**
     * params holds the URL's query parameters, and Unknown always carries an empty map.
     */
    sealed class Callback(val params: Map<String, String>) {
        /**
         * This is the only kind that keeps the whole URL, and it is produced for the "section"
         * action.
         */
        class UniversalLink(
            pairs: Map<String, String>,
            val url: String,
        ) : Callback(pairs)

        class ResetMeter(pairs: Map<String, String>) : Callback(pairs)
        class Unknown() : Callback(emptyMap())
        class ReturnToFrontPage(pairs: Map<String, String>) : Callback(pairs)
        class Register(pairs: Map<String, String>) : Callback(pairs)
        class Subscribe(pairs: Map<String, String>) : Callback(pairs)
        class AskPermission(pairs: Map<String, String>) : Callback(pairs)
        class CloseView(pairs: Map<String, String>) : Callback(pairs)
        class SignIn(pairs: Map<String, String>) : Callback(pairs)
    }

    fun onCallback(url: String): Callback {
        val parsedUrl: Uri = Uri.parse(url)
        val scheme = parsedUrl.scheme
        // An opaque URI such as "maggio-callback:sign-in" has no path segments, so it stops here
        // as Unknown.
        val action = parsedUrl.pathSegments.getOrNull(0) ?: return Callback.Unknown()
        val parameters = getQueryParameters(parsedUrl) ?: return Callback.Unknown()

        when {
            // The scheme is checked only after the action and parameters have been parsed.
            scheme != "maggio-callback" -> return Callback.Unknown()
            else ->
                when (action) {
                    "sign-in" -> return Callback.SignIn(parameters)
                    "skip-screen" -> return Callback.CloseView(parameters)
                    "ask-permission" -> return Callback.AskPermission(parameters)
                    "iap-subscribe" -> return Callback.Subscribe(parameters)
                    "register" -> return Callback.Register(parameters)
                    "return-to-frontpage" -> return Callback.ReturnToFrontPage(parameters)
                    "section" -> return Callback.UniversalLink(parameters, url)
                    "reset-meter" -> return Callback.ResetMeter(parameters)
                    else -> return Callback.Unknown()
                }
        }
    }

    /**
     * Each query parameter's first value by name; null for an opaque URI, which has no query.
     */
    private fun getQueryParameters(uri: Uri): Map<String, String>? {
        if (uri.isOpaque) return null
        // A repeated name keeps its first value, and a name with no value maps to an empty string.
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
    }
}
