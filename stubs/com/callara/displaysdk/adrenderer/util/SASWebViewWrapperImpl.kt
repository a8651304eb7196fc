// Stand-in for the display-ad SDK's WebView wrapper (no registry serves the SDK), written from its
// callers: the WebView that an ad's HTML is loaded into, with JavaScript, DOM storage and inline
// media playback enabled, shown as it is (the wrapper adds no view around it), and the pages and
// scripts that the renderers load in it.
package com.callara.displaysdk.adrenderer.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.WebView

internal class SASWebViewWrapperImpl(context: Context) {

    @SuppressLint("SetJavaScriptEnabled")
    val internalWebView: WebView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        setBackgroundColor(Color.TRANSPARENT)
    }

    val webView: WebView get() = internalWebView

    fun evaluateJavascript(script: String) = internalWebView.evaluateJavascript(script, null)

    fun loadUrl(url: String) = internalWebView.loadUrl(url)
}
