/*
 * Builds the privacy policy web view inside the given binding as soon as it is constructed; the
 * init block does all the wiring, and cleanup disposes of the wrapper. An MraidWebViewWrapper
 * supplies the web view, which is added to the binding root and given a consent listener. It also
 * gets a client that lets the interceptor answer requests and sends link navigations to an
 * external opener. The closeable flag picks between showing the close button and hiding the
 * toolbar with transparent backgrounds. Both the close button and the consent listener end by
 * calling removeCallback.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.view.isVisible
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.news.LocalAssetUrlInterceptor
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.standalone.databinding.MCloseableWebviewWithToolbarBinding

internal class PrivacyPolicyFragmentController(
    binding: MCloseableWebviewWithToolbarBinding,
    context: Context,
    fileName: String,
    isCloseable: Boolean,
    privacyPolicyConsent: PrivacyPolicyConsent?,
    urlDownloadQueue: IUrlDownloadQueue,
    newsArticleHttpUrlFactory: NewsArticleHttpUrlFactory,
    urlInterceptor: LocalAssetUrlInterceptor,
    removeCallback: () -> Unit
) {
    /**
     * Nullable so that cleanup can drop it; a second cleanup call disposes nothing.
     */
    private var mraidWebViewWrapper: MraidWebViewWrapper? = null

    fun cleanup() {
        mraidWebViewWrapper?.dispose()
        mraidWebViewWrapper = null
    }

    init {
        val wrapper = MraidWebViewWrapper(
            context,
            EditionsReader.getGlobalKeyValueStore(context),
            urlDownloadQueue
        )
        mraidWebViewWrapper = wrapper

        val webView = wrapper.webView.apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            binding.root.addView(this)
            // Lets the page's scripts use web storage.
            settings.domStorageEnabled = true
        }

        wrapper.listener = MraidConsentListener(privacyPolicyConsent) { removeCallback() }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // A null result lets the web view load the request itself.
                return urlInterceptor.interceptRequest(request)
            }

            // Every navigation the page starts opens outside the app, and returning true keeps the
            // policy page in place; the initial loadUrl does not pass through here.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                CommonIntentLauncher.openUrl(url, context)
                return true
            }
        }

        if (isCloseable) {
            binding.mCloseableWebviewCloseButton.apply {
                isVisible = true
                setOnClickListener { removeCallback() }
            }
        } else {
            // Without a close button the whole toolbar is hidden, and the root and web view become
            // transparent so that whatever lies behind them shows through.
            binding.mCloseableWebviewToolbar.visibility = View.GONE
            binding.root.setBackgroundColor(Color.TRANSPARENT)
            webView.setBackgroundColor(Color.TRANSPARENT)
        }

        // The URL comes from the factory; its requests, like all others, go through
        // shouldInterceptRequest above.
        webView.loadUrl(newsArticleHttpUrlFactory.appAsset(fileName))
    }
}
