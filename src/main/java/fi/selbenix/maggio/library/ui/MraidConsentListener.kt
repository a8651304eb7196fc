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
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent

/**
 * Listens to the privacy policy page: the choice that the page sends ("richie.setConsent") is
 * stored in [privacyPolicyConsent], and that choice or the page's close ends the flow through
 * [onFinished].
 */
internal class MraidConsentListener(
    private val privacyPolicyConsent: PrivacyPolicyConsent?,
    private val onFinished: () -> Unit,
) : MraidWebViewWrapper.Listener {
    override fun onMraidAppEvent(event: MraidAppEvent) {
        when (event) {
            is MraidAppEvent.SetConsent -> {
                privacyPolicyConsent?.setConsent(event.consentJson)
                onFinished()
            }
            is MraidAppEvent.Close -> onFinished()
            else -> Log.info("Privacy policy page: ignoring $event")
        }
    }

    override fun skipOverrideUrlLoading(view: View, url: String): Boolean = false

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? = null

    override fun contentInterceptedByClient(url: String): Boolean = false

    override fun onWebViewLoadFailed(errorCode: Int, description: String, failingUrl: String) {
        Log.error("Privacy policy page failed to load ($errorCode, $description): $failingUrl")
    }

    override fun onWebViewLoaded(success: Boolean) {}

    override fun onEventReceived(event: String, payload: String) {}

    override fun onLinkClicked(url: String) {}

    override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean = false

    override fun onShowCustomView(view: WebView, customView: View, callback: WebChromeClient.CustomViewCallback) {}

    override fun onHideCustomView(view: WebView) {}

    override fun onProgressChanged(view: WebView, newProgress: Int) {}

    override fun onConsoleMessage(message: String) {
        Log.debug { "Privacy policy page: $message" }
    }

    override fun onPageCommitVisible(view: WebView, url: String) {}
}
