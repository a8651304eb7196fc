package fi.selbenix.maggio.library.richiejs

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import fi.selbenix.common.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Installs the richiejs bridge on a WebView. The allowlist, the scripts and the user tokens are
 * supplied by the caller. Nothing is exposed unless richiejs is both configured for the page and
 * supported by the WebView.
 */
class RichieJS(
    private val allowedHosts: () -> RichieJSAllowedHosts,
    private val loadScript: (String) -> String?,
    private val userToken: suspend (RichieJSUserTokenType) -> String?,
) {
    class Installation internal constructor(
        private val webView: WebView,
        private val scriptHandlers: List<ScriptHandler>,
    ) {
        /** Remove the script and listener so richiejs is no longer available. */
        fun remove() {
            scriptHandlers.forEach(ScriptHandler::remove)
            WebViewCompat.removeWebMessageListener(webView, BRIDGE_NAME)
        }
    }

    /**
     * Install richiejs on [webView] for the origins permitted by the configured allowlist.
     * The scripts and listener only reach the permitted hosts. Returns an [Installation] for later
     * removal, or `null` when richiejs does not apply (nothing is exposed).
     */
    fun install(
        webView: WebView,
        origins: RichieJSOrigins,
        scope: CoroutineScope,
    ): Installation? {
        // An empty rule set means this page is not allowed. It is checked before support, so pages
        // that aren't configured log no warning.
        val originRules = origins.originRules(allowedHosts())
        if (originRules.isEmpty()) {
            return null
        }
        if (!isSupported()) {
            Log.warn("This WebView doesn't support richiejs")
            return null
        }
        val script = loadScript(ASSET_NAME)
        if (script == null) {
            Log.warn("No $ASSET_NAME in the asset pack, richiejs is not available")
            return null
        }
        // The API script, then the optional extension script, both injected at document start.
        val scriptHandlers = listOf(script, loadScript(EXTENSION_ASSET_NAME))
            .filterNotNull()
            .map {
                WebViewCompat.addDocumentStartJavaScript(webView, it, originRules)
            }
        val requestHandler = RichieJSRequestHandler(allowedHosts, origins, userToken)
        // The listener gets the same origin rules as the scripts. The request handler also
        // re-checks the current allowlist for each message.
        WebViewCompat.addWebMessageListener(webView, BRIDGE_NAME, originRules, Listener(requestHandler, scope))
        return Installation(webView, scriptHandlers)
    }

    private class Listener(
        private val requestHandler: RichieJSRequestHandler,
        private val scope: CoroutineScope,
    ) : WebViewCompat.WebMessageListener {
        override fun onPostMessage(
            view: WebView,
            message: WebMessageCompat,
            sourceOrigin: Uri,
            isMainFrame: Boolean,
            replyProxy: JavaScriptReplyProxy,
        ) {
            // Non-string messages are handled as empty data. The request is parsed synchronously;
            // its response is produced in a coroutine.
            val data = if (message.type == WebMessageCompat.TYPE_STRING) message.data ?: "" else ""
            // Only RichieJSException is caught here, and its message is replied to at once.
            // Failures while producing the response are handled inside the coroutine.
            try {
                val request = requestHandler.request(
                    data = data,
                    isMainFrame = isMainFrame,
                    originString = sourceOrigin.toString(),
                    topUrl = view.url,
                )
                // The reply is always posted from the main thread.
                scope.launch(Dispatchers.Main) {
                    val reply = try {
                        resultReply(requestHandler.response(request))
                    } catch (exception: CancellationException) {
                        // Don't misclassify coroutine cancellation as an error reply.
                        throw exception
                    } catch (exception: Exception) {
                        // The page only sees a generic message; details go to the log.
                        Log.warn(exception)
                        errorReply("richiejs call failed")
                    }
                    // If the scope is cancelled first, no reply is posted for this request.
                    replyProxy.postMessage(reply)
                }
            } catch (exception: RichieJSException) {
                replyProxy.postMessage(errorReply(exception.message))
            }
        }
    }

    companion object {
        const val ASSET_NAME = "richiejs.js"
        const val EXTENSION_ASSET_NAME = "richiejs_extension.js"
        private const val BRIDGE_NAME = "__richiejsBridge"

        /** Whether the WebView supports the features richiejs needs. */
        fun isSupported(): Boolean =
            WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) &&
                WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)

        /**
         * For example, "x" gives {"error":"x"}.
         */
        private fun errorReply(message: String): String =
            JSONObject().put("error", message).toString()

        private fun resultReply(value: String?): String {
            // A null value becomes JSON null, giving {"result":null}; "abc" gives
            // {"result":"abc"}.
            val result = value ?: JSONObject.NULL
            return JSONObject().put("result", result).toString()
        }
    }
}
