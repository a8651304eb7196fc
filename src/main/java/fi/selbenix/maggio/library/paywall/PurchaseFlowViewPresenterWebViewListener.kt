/*
 * Handles web view events for one purchase-flow presenter. Intercepted URLs are parsed into
 * purchase-flow callbacks and sent to the listener, the navigation coordinator, the OAuth2 login
 * manager or the presenter itself. Localhost URLs, universal links and blocked hosts are handled
 * by the code after the callback checks. Page loads, HTTP events, MRAID app events and file
 * chooser requests are forwarded based on the presenter's state and helpers. The only mutable
 * state is a flag that makes the initial-content notification fire once.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.common.utils.TemporaryObjectHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.news.paywall.PurchaseFlowWebViewCallbacks
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.util.UniversalLinkOpener

class PurchaseFlowViewPresenterWebViewListener(
    private val injectionContext: PurchaseFlowViewPresenter.InjectionContext?,
    private val listener: PurchaseFlowViewPresenter.Listener?,
    private val presenter: PurchaseFlowViewPresenter,
    private val articleContext: ArticleContext?,
    private val navigationCoordinator: NavigationCoordinator?,
    private val oauth2LoginManager: OAuth2LoginManager?,
    private val mraidWebViewWrapper: MraidWebViewWrapper,
) : MraidWebViewWrapper.Listener {
    /**
     * Set by the first onPageCommitVisible and never cleared in this class, so the listener hears
     * onDidDisplayInitialContent at most once per instance.
     */
    private var initialContentCallbackSent = false
    override fun skipOverrideUrlLoading(view: View, url: String): Boolean {
        return false
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Every resource request goes through the app-wide interceptor. A null result lets the
        // WebView load the resource itself.
        return Provider.static.urlInterceptor.interceptRequest(request)
    }

    override fun contentInterceptedByClient(urlString: String): Boolean {
        val callback: PurchaseFlowWebViewCallbacks.Callback = PurchaseFlowWebViewCallbacks.onCallback(urlString)
        // The callback's parameters are stored before any branch runs, so screens loaded below see
        // them. Nothing is stored when there is no injection context.
        injectionContext?.additionalContext = callback.params
        // Returning to the front page notifies the listener of a close and also completes the
        // presenter. CloseView below only notifies the listener.
        if (callback is PurchaseFlowWebViewCallbacks.Callback.ReturnToFrontPage) {
            this.listener?.onCloseButtonClicked()
            this.presenter.complete()
            return true
        } else if (callback is PurchaseFlowWebViewCallbacks.Callback.CloseView) {
            this.listener?.onCloseViewRequest()
            return true
        } else if (callback is PurchaseFlowWebViewCallbacks.Callback.ResetMeter) {
            this.listener?.onResetMeterClicked()
            return true
        } else if (callback is PurchaseFlowWebViewCallbacks.Callback.SignIn) {
            // Sign-in tries four routes in order, and the first one available wins: external
            // login, then OAuth2, then universal links, then the built-in sign-in screen. For
            // example, if both external and OAuth2 login exist, only the modal sign-in view is
            // shown.
            if (this.presenter.hasExternalLogin()) {
                // The article context is saved under the "ArticleContext" key before control
                // leaves this flow. A null context is saved as null.
                TemporaryObjectHolder.save("ArticleContext", this.articleContext)
                this.navigationCoordinator?.showModalSignInView(mapOf())
                return true
            } else if (this.presenter.hasOauth2Login(this.oauth2LoginManager)) {
                TemporaryObjectHolder.save("ArticleContext", this.articleContext)
                this.oauth2LoginManager?.login(this.presenter.context)
                return true
            }
            val shouldUseUniversalLinks: Boolean = this.presenter.handleActionsAsUniversalLinks
            if (shouldUseUniversalLinks) {
                this.presenter.handleUniversalLink(this.articleContext, urlString)
                return true
            }
            this.presenter.loadSignInScreen(this.articleContext?.publisherId, this.injectionContext)
            return true
        } else if (callback is PurchaseFlowWebViewCallbacks.Callback.Register) {
            if (this.presenter.hasExternalRegister()) {
                TemporaryObjectHolder.save("ArticleContext", this.articleContext)
                this.navigationCoordinator?.showModalRegisterUserView(mapOf())
                return true
            } else if (this.presenter.hasOauth2Login(this.oauth2LoginManager)) {
                TemporaryObjectHolder.save("ArticleContext", this.articleContext)
                // This is the same OAuth2 call as in the sign-in branch, except that it passes
                // true as the second argument.
                this.oauth2LoginManager?.login(this.presenter.context, true)
                return true
            }
            val shouldUseUniversalLinks: Boolean = this.presenter.handleActionsAsUniversalLinks
            if (shouldUseUniversalLinks) {
                this.presenter.handleUniversalLink(this.articleContext, urlString)
                return true
            }
            this.presenter.loadRegisterScreen(this.articleContext?.publisherId, this.injectionContext)
            return true
        } else if (callback is PurchaseFlowWebViewCallbacks.Callback.Subscribe) {
            val shouldUseUniversalLinks: Boolean = this.presenter.handleActionsAsUniversalLinks
            if (shouldUseUniversalLinks) {
                this.presenter.handleUniversalLink(this.articleContext, urlString)
                return true
            }
            this.presenter.loadSubscribeScreen(this.articleContext?.publisherId, this.injectionContext)
            return true
        } else if (callback is PurchaseFlowWebViewCallbacks.Callback.UniversalLink) {
            // This branch uses the URL carried by the callback, not the raw intercepted string.
            this.presenter.handleUniversalLink(this.articleContext, callback.url)
            return true
        }
        // Not a purchase-flow callback: localhost pages stay in this web view, universal links go
        // to the presenter, and anything else returns false
        // unless the configuration blocks its host.
        val url: Uri = Uri.parse(urlString)
        // Local pages are loaded in the same web view
        if (url.host == "localhost") {
            // The original string is reloaded in the wrapper's own web view, not opened elsewhere.
            this.mraidWebViewWrapper.webView.loadUrl(urlString)
            return true
        }
        val linkOpener: UniversalLinkOpener? = this.presenter.universalLinkOpener
        // Without a link opener, no URL counts as a universal link.
        val isUniversalLink: Boolean = linkOpener?.isUniversalLink(urlString) ?: false
        return if (isUniversalLink) {
            this.presenter.handleUniversalLink(this.articleContext, urlString)
            true
        } else {
            // A blocked page of another host counts as handled, so nothing opens it.
            this.presenter.blocksNavigationTo(url)
        }
    }

    override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onWebViewLoaded(createdWebViewFromXmlFile: Boolean) {
        // Only the UNKNOWN state refreshes the HTML context after a load. A page that finishes
        // loading while waiting for sign-in, purchasing or restoring is left as it is.
        when (this.presenter.state) {
            PurchaseFlowViewPresenter.State.UNKNOWN -> this.presenter.updateHtmlContext()
            PurchaseFlowViewPresenter.State.WAITING_FOR_SIGN_IN -> {
            }

            PurchaseFlowViewPresenter.State.PURCHASING -> {
            }

            PurchaseFlowViewPresenter.State.RESTORING -> {
            }
        }
    }

    override fun onEventReceived(event: String?, payload: String?) {
        // Events are passed through with the article's publisher ID, which is null when there is
        // no article context.
        val processor: WebViewHttpEventProcessor = this.presenter.webViewHttpEventProcessor
        processor.processEvent(
            event, payload,
            this.articleContext?.publisherId,
        )
    }

    override fun onMraidAppEvent(event: MraidAppEvent) {
        // OpenSignIn goes straight to the built-in sign-in screen and skips the external, OAuth2
        // and universal-link checks used for the SignIn callback. Close only notifies the
        // listener, and any other event is ignored.
        if (event is MraidAppEvent.OpenSignIn) {
            this.presenter.loadSignInScreen(this.articleContext?.publisherId, this.injectionContext)
        } else if (event is MraidAppEvent.Close) {
            this.listener?.onCloseButtonClicked()
        }
    }

    override fun onLinkClicked(url: String?) {
    }

    override fun onShowFileChooser(
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ): Boolean {
        // This is true only when the presenter has an upload helper and that helper reports the
        // chooser as shown. In every other case it is false.
        val chooserShown: Boolean
        val helper: WebViewMediaUploadHelper? = this.presenter.mediaUploadHelper
        if (helper != null) {
            val context: Context = this.presenter.context
            chooserShown = helper.showMediaChooserIfSupported(context, callback, params)
        } else {
            chooserShown = false
        }

        return chooserShown
    }

    override fun onShowCustomView(view: WebView, hostingView: View, callback: WebChromeClient.CustomViewCallback) {
    }

    override fun onHideCustomView(webView: WebView) {
    }

    override fun onProgressChanged(webView: WebView, newProgress: Int) {
    }

    override fun onConsoleMessage(consoleMessage: String?) {
    }

    override fun onPageCommitVisible(webView: WebView, url: String) {
        // The check and the flag make sure that later page commits, such as navigations inside the
        // flow, do not report initial content again.
        if (!this.initialContentCallbackSent) {
            this.listener?.onDidDisplayInitialContent()
            this.initialContentCallbackSent = true
        }
    }
}
