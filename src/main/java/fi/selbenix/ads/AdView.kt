package fi.selbenix.ads

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * Shows a loaded ad: its unpacked package's index.html in a web view. A view configured with a
 * slot ad flight reports the flight as shown the first time it appears.
 */
class AdView(context: Context) : FrameLayout(context) {

    interface Listener {
        fun onAdLoaded(ad: Ad)
    }

    private var webView: WebView? = null
    private var flight: SlotAdFlight? = null

    fun configure(flight: SlotAdFlight?, listener: Listener?) {
        flight ?: return
        this.flight = flight
        configure(flight.ad, listener)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(ad: Ad, listener: Listener?) {
        webView?.let { removeView(it); it.destroy() }
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            setBackgroundColor(0)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    listener?.onAdLoaded(ad)
                }
            }
            loadUrl(ad.localIndexURL)
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun didAppear() {
        webView?.onResume()
        flight?.didDisplay()
    }

    fun didDisappear() {
        webView?.onPause()
    }

    fun dispose() {
        webView?.let { removeView(it); it.destroy() }
        webView = null
    }
}
