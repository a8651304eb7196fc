// The display-ad SDK's listener of the VPAID renderer's web view (missing from the tree's copy of the
// SDK; no registry serves it), written from its caller: each URL that the VPAID player page opens goes
// to the renderer's VpaidUrlHandler (its events and click-throughs) instead of loading in the view.
package com.callara.displaysdk.adrenderer

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class WebViewWrapperListener(renderer: SASVpaidAdRenderer) : WebViewClient() {
    private val urlHandler = VpaidUrlHandler(renderer)

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        urlHandler(request.url.toString())
}
