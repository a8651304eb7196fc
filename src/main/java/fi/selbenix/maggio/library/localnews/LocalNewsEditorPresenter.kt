package fi.selbenix.maggio.library.localnews

import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider

/**
 * Shows the tab group's feed selection page (the editor, or the page for an empty feed list) from
 * the asset pack in a web view over the container. The page saves the picked feed ids through
 * LocalNewsEditorJavascriptInterface, which closes the editor with an update; its skip-screen
 * callback closes it as it was, and local_feed_editor moves on to the editor page.
 */
internal class LocalNewsEditorPresenter(
    private val tabGroupConfig: TabGroupConfig,
    private val container: ViewGroup,
    private val assetHtmlProvider: AssetPackHtmlProvider,
) : LocalNewsEditorJavascriptInterface.Listener {
    interface Listener {
        fun onCloseButtonClicked(needUpdate: Boolean)
    }

    private var listener: Listener? = null
    private var webView: WebView? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun openEditorAt(screen: Screen) {
        dispose()
        val asset = when (screen) {
            Screen.EDITOR -> tabGroupConfig.feedSelectionEditorHTMLAsset
            Screen.EMPTY_IDS_LIST -> tabGroupConfig.feedSelectionNoFeedsHTMLAsset ?: tabGroupConfig.feedSelectionEditorHTMLAsset
        }
        val file = asset?.let { assetHtmlProvider.file(AssetPackHtmlFile.File(it)) }
        if (file == null) {
            Log.warn("LocalNews: no page for the $screen screen")
            return
        }
        webView = WebView(container.context).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            addJavascriptInterface(LocalNewsEditorJavascriptInterface(this@LocalNewsEditorPresenter), JAVASCRIPT_INTERFACE_NAME)
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    when (LocalNewsEditorWebViewCallbacks.onCallback(request.url.toString())) {
                        LocalNewsEditorWebViewCallbacks.Callback.CLOSE_VIEW -> true.also { listener?.onCloseButtonClicked(false) }
                        LocalNewsEditorWebViewCallbacks.Callback.OPEN_EDITOR -> true.also { openEditorAt(Screen.EDITOR) }
                        LocalNewsEditorWebViewCallbacks.Callback.UNKNOWN -> false
                    }
            }
            loadUrl(file.toURI().toString())
        }
        container.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onSaveIdList(idList: Array<String>) {
        Provider.static.localNewsFeedIdListManager.save(idList)
        listener?.onCloseButtonClicked(true)
    }

    /** Removes the page, if one is shown. */
    fun dispose() {
        webView?.let { view ->
            container.removeView(view)
            view.destroy()
        }
        webView = null
    }

    private companion object {
        const val JAVASCRIPT_INTERFACE_NAME = "LocalNewsEditor"
    }
}
