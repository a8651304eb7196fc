/*
 * Drives a WebView that shows a URL-based section, reloading it on first appearance and on login
 * changes, and tracking whether a main-frame load has ever succeeded. load() installs the page and
 * chrome clients, registers for login changes and may load at once. onAppeared() and login changes
 * also go through tryLoadContent(), which fetches a token in a coroutine, adds it to the URL
 * fragment or an Authorization header, then loads or force-reloads. The client callbacks set
 * hasSucceededOnce and currentNavigationFailed, and those flags decide later loads. cleanup()
 * unregisters the listener and disposes the WebView.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.LifecycleCoroutineScope

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.common.webview.WebViewWrapper
import fi.selbenix.googleads.registerWebViewForGoogleAds
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.model.UrlContent
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.util.UniversalLinkOpener

import java.util.Collections

/**
 * noPreload holds back the first load until onAppeared(), and loadOnce stops any reload after one
 * successful page.
 */
public class WebFragmentController(
    private val webViewWrapper: WebViewWrapper,
    private val activity: Activity,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val contentUrl: String,
    internal val navigationSource: NavigationSource?,
    private val urlContentTokenFragmentKey: String?,
    private val requestToken: UrlContent.TokenSource?,
    private val noPreload: Boolean,
    private val loadOnce: Boolean,
    private val loginStateProvider: LoginStateProvider,
    internal val universalLinkOpener: UniversalLinkOpener,
    private val mediaUploadHelper: WebViewMediaUploadHelper,
) : LoginStateProvider.Listener {
    /**
     * Set only by onAppeared() and never reset, so with noPreload it opens the gate once.
     */
    private var hasAppeared = false
    /**
     * Blocks further loads when loadOnce is set, and stops onAppeared() from retrying.
     */
    internal var hasSucceededOnce = false
    /**
     * Reset when each page starts and set by main-frame errors, so onPageFinished can tell whether
     * that navigation failed.
     */
    internal var currentNavigationFailed = false

    /**
     * Unregisters before disposing so a later login change does not start a load in a disposed
     * WebView.
     */
    public fun cleanup() {
        loginStateProvider.removeLoginStateListener(this)
        webViewWrapper.dispose()
    }

    public fun load() {
        webViewWrapper.view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                currentNavigationFailed = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // about:blank is excluded because forceReload loads it first, and finishing that
                // blank page must not count as success.
                if (url != "about:blank" && !currentNavigationFailed) {
                    hasSucceededOnce = true
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors in subresources such as images are ignored; only a main-frame failure
                // marks the navigation as failed.
                if (request?.isForMainFrame == true) {
                    currentNavigationFailed = true
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                // HTTP error statuses such as 404 on the main document also count as failure.
                if (request?.isForMainFrame == true) {
                    currentNavigationFailed = true
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Only user-tapped main-frame links are offered to the link opener. Redirects,
                // script navigations and unhandled links load in place, and returning true cancels
                // the WebView's own load.
                if (request.hasGesture() && request.isForMainFrame) {
                    val url = request.url.toString()
                    Log.info("Trying to open URL from URL based section front: $url")
                    val urlWasHandled = universalLinkOpener.tryToOpenUniversalLink(
                        url,
                        navigationSource ?: NavigationSource.UniversalLink(url),
                        null,
                    ) { }

                    if (urlWasHandled != SelectionItemAction.NOT_HANDLED) {
                        return true
                    }
                }

                return false
            }
        }
        // Without multiple-window support, target=_blank links and window.open never reach
        // onCreateWindow.
        webViewWrapper.view.settings.setSupportMultipleWindows(true)
        webViewWrapper.view.settings.domStorageEnabled = true
        webViewWrapper.view.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Popups without a user gesture go to the default handling, which does not open a
                // window.
                if (isUserGesture) {
                    val hitType = view?.hitTestResult
                    // The hit test's extra holds the link URL when an anchor was tapped; otherwise
                    // the focused node's href is tried.
                    var url = hitType?.extra
                    if (view != null && url == null) {
                        url = view.focusNodeHref()
                    }

                    if (url != null) {
                        CommonIntentLauncher.openUrl(url, activity)
                    } else {
                        // Let a throwaway WebView receive the new window's URL and open it externally
                        openExternalUrlFromNewWebView(activity, resultMsg)
                    }

                    return true
                } else {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>?>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return mediaUploadHelper.showMediaChooserIfSupported(
                    activity,
                    filePathCallback,
                    fileChooserParams,
                )
            }
        }

        if (Dependencies.hasGoogleAds) {
            webViewWrapper.view.registerWebViewForGoogleAds()
        }

        loginStateProvider.addLoginStateListener(this)

        // With noPreload the first load waits for onAppeared().
        if (!noPreload) {
            tryLoadContent()
        }
    }

    public fun onAppeared() {
        hasAppeared = true
        // Retries on each appearance until one load has succeeded, so a failed first load is tried
        // again when the view shows.
        if (!hasSucceededOnce) {
            tryLoadContent()
        }
    }

    // region LoginStateProvider.Listener
    override fun onUserLoggedInStatusChanged(newState: LoginStateProvider.LoginState) {
        tryLoadContent()
    }
    // endregion

    private fun tryLoadContent() {
        // Skips loading once a page has succeeded with loadOnce, or while a noPreload view has not
        // yet appeared.
        if ((loadOnce && hasSucceededOnce) || (noPreload && !hasAppeared)) {
            return
        }

        lifecycleScope.launchWithOuterScope {
            val token = currentToken()
            // When a token source is set but no token comes back, such as when logged out, nothing
            // loads. Without a token source the token is optional.
            if (requestToken != null && token == null) {
                return@launchWithOuterScope
            }

            val actualUrl = decorateUrlIfNeeded(contentUrl, token)
            val additionalHeaders = calculateAdditionalHeaders(token)

            // A non-null url means a page was loaded before, so a plain load of the same URL might
            // not refresh it.
            if (webViewWrapper.view.url != null) {
                forceReload(actualUrl, additionalHeaders)
            } else {
                webViewWrapper.loadUrl(actualUrl, additionalHeaders)
            }
        }
    }

    private fun forceReload(actualUrl: String, additionalHeaders: Map<String, String>) {
        // load a blank page first so that the WebView reloads even if the URL is unchanged
        webViewWrapper.loadUrl("about:blank")
        // A zero delay queues the real load on the main looper so it runs after the blank-page
        // load has been issued.
        AndroidVersionUtils.mainLooperHandler().postDelayed(0) {
            webViewWrapper.loadUrl(actualUrl, additionalHeaders)
        }
    }

    private fun decorateUrlIfNeeded(contentUrl: String, token: String?): String {
        val key = urlContentTokenFragmentKey
        if (token != null && key != null) {
            val uri = Uri.parse(contentUrl)
            return uri.buildUpon()
                .fragment("$key=$token")
                .build()
                .toString()
        }
        return contentUrl
    }

    private fun calculateAdditionalHeaders(token: String?): Map<String, String> {
        // The header is added only when a token source is set, while the fragment can carry a
        // token even without one.
        if (requestToken != null && token != null) {
            return Collections.singletonMap("Authorization", "Bearer $token")
        }
        return emptyMap()
    }

    private suspend fun currentToken(): String? {
        return when (requestToken) {
            UrlContent.TokenSource.OAUTH2_ID -> loginStateProvider.currentIdToken()
            UrlContent.TokenSource.OAUTH2_ACCESS -> loginStateProvider.currentToken()
            // With no token source the access token is still fetched, and it is used only for
            // decorating the fragment.
            null -> loginStateProvider.currentToken()
        }
    }

    private fun WebView.focusNodeHref(): String? {
        // Yields null when the view has no handler or the message's data has no "url" entry.
        return handler?.run {
            obtainMessage()?.run {
                requestFocusNodeHref(this)
                data?.getString("url")
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun openExternalUrlFromNewWebView(context: Context, resultMsg: Message?) {
        // The child WebView exists only to catch the new window's first URL.
        val childWebView = WebView(context)
        childWebView.webViewClient = object : WebViewClient() {
            // The child's first navigation is the popup's target: it opens in an external browser,
            // and the child is destroyed on a later looper turn rather than inside its own
            // callback.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!url.isNullOrBlank()) {
                    CommonIntentLauncher.openUrlInExternalBrowser(url, context)
                }
                AndroidVersionUtils.mainLooperHandler().postDelayed(0) {
                    childWebView.destroy()
                }
                return true
            }
        }
        val transport = resultMsg?.obj as? WebView.WebViewTransport
        // Without a WebViewTransport there is nothing to attach the child to, so it is destroyed
        // at once.
        if (transport == null) {
            childWebView.destroy()
            return
        }
        transport.webView = childWebView
        // Sending the message hands the child to the WebView, which then loads the popup URL into
        // it.
        resultMsg?.sendToTarget()
    }

    public fun resetScroll() {
        webViewWrapper.view.scrollTo(0, 0)
    }
}
