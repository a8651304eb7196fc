/*
 * Turns the consent page's MRAID events into results: a SetConsent event hands its consent JSON
 * over and then finishes, a Close event only finishes, and any other event is ignored. All the
 * other web view callbacks answer false or null, or do nothing, so this listener takes no part in
 * loading, requests, file choosers or custom views.
 */
package fi.selbenix.maggio.library.ui

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.ads.interfaces.MraidAppEvent
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent

/**
 * The consent page's listener: the choice that the page sends ("richie.setConsent") goes to
 * [privacyPolicyConsent], and the page is then done, as when it asks to close.
 */
internal class MraidConsentListener(
    private val privacyPolicyConsent: PrivacyPolicyConsent?,
    private val onDone: () -> Unit,
) : MraidWebViewWrapper.Listener {
    override fun onMraidAppEvent(event: MraidAppEvent) {
        when (event) {
            is MraidAppEvent.SetConsent -> {
                // When privacyPolicyConsent is null the consent JSON is dropped, but onDone still
                // runs, so the page finishes either way.
                privacyPolicyConsent?.setConsent(event.consentJson)
                // onDone runs only after setConsent has returned, so the caller finishes after the
                // choice has been handed over.
                onDone()
            }
            MraidAppEvent.Close -> onDone()
            else -> Unit
        }
    }

    override fun skipOverrideUrlLoading(view: View, url: String): Boolean = false

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? = null

    override fun contentInterceptedByClient(url: String): Boolean = false

    /**
     * Load failures, console messages and link clicks are ignored here, so a page that fails to
     * load never calls onDone; only SetConsent or Close ends it.
     */
    override fun onWebViewLoadFailed(errorCode: Int, description: String, failingUrl: String) {}

    override fun onWebViewLoaded(success: Boolean) {}

    override fun onEventReceived(event: String, payload: String) {}

    override fun onLinkClicked(url: String) {}

    override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean = false

    override fun onShowCustomView(view: WebView, customView: View, callback: WebChromeClient.CustomViewCallback) {}

    override fun onHideCustomView(view: WebView) {}

    override fun onProgressChanged(view: WebView, newProgress: Int) {}

    override fun onConsoleMessage(message: String) {}

    override fun onPageCommitVisible(view: WebView, url: String) {}
}
