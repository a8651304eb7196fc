// Stand-in for the display-ad SDK's banner view (no registry serves the SDK), written from its
// callers. It asks the ad server set in SASConfiguration.baseUrl for an ad for a placement (a POST
// of the placement as the form field jsonMessage, the shape of the SDK's request executor), reads
// the answer with the SDK's response parser and shows the ad's HTML in a web view. Impression and
// click pixels go through the SDK's lifecycle controller; a tapped link opens in the browser.
// Without an ad server, or with no ad in the answer, the listener hears a failure.
package com.callara.displaysdk.ad.banner

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adlifecycle.SASAdViewController
import com.callara.displaysdk.adprovider.SASAdResponseParserImpl
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.exception.SASAdCallFailureException
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.exception.SASInvalidAdException
import com.callara.displaysdk.exception.SASNoAdException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.util.SASConfiguration
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

open class SASBannerView(context: Context) : FrameLayout(context), SASAdViewController {

    interface BannerListener {
        fun onBannerAdLoaded(adInfo: SASAdInfo)
        fun onBannerAdFailedToLoad(exception: SASException)
        fun onBannerAdClicked()
        fun onBannerAdExpanded()
        fun onBannerAdCollapsed()
        fun onBannerAdRequestClose()
        fun onBannerAdAudioStart()
        fun onBannerAdAudioStop()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var bannerListener: BannerListener? = null
    private var call: Call? = null
    private var webView: WebView? = null
    private var lifecycleController: SASAdLifecycleControllerImpl? = null

    init {
        // The lifecycle controller fires its pixels through the shared pixel manager.
        SCSPixelManager.getSharedInstance(context.applicationContext)
    }

    fun setBannerListener(listener: BannerListener?) {
        bannerListener = listener
    }

    fun loadAd(placement: SASAdPlacement) {
        call?.cancel()
        val serverUrl = SASConfiguration.baseUrl?.toHttpUrlOrNull()
            ?: return fail(SASAdCallFailureException("No ad server configured"))
        val message = JSONObject()
            .put("siteId", placement.siteId)
            .put("pageId", placement.pageId)
            .put("formatId", placement.formatId)
            .put("keywordTargeting", placement.keywordTargeting ?: JSONObject.NULL)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("jsonMessage", message.toString())
            .build()
        call = client.newCall(Request.Builder().url(serverUrl).post(body).build()).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!call.isCanceled()) mainHandler.post { fail(SASAdCallFailureException(e.message ?: "")) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val text = response.use { if (it.isSuccessful) it.body.string() else "" }
                    val result: Any = try {
                        if (text.isBlank()) SASNoAdException("The server did not return any ad.")
                        else SASAdResponseParserImpl.parseMainAd(JSONObject(text))
                    } catch (e: Exception) {
                        e as? SASException ?: SASInvalidAdException(e.message)
                    }
                    mainHandler.post { if (result is SASAd) show(result, serverUrl.toString()) else fail(result as SASException) }
                }
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun show(ad: SASAd, baseUrl: String) {
        val html = ad.htmlContent?.takeIf { it.isNotBlank() }
            ?: ad.scriptUrl?.takeIf { it.isNotBlank() }?.let { "<script src=\"$it\"></script>" }
            ?: return fail(SASInvalidAdException("The ad has neither html content nor a script url"))
        unloadAd(webView)
        val controller = SASAdLifecycleControllerImpl(this, ad, null, null)
        lifecycleController = controller
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    if (controller.onAdClicked(url)) {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    return true
                }
            }
            loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        controller.onImpression()
        val width = ad.portraitWidth ?: 0
        val height = ad.portraitHeight ?: 0
        bannerListener?.onBannerAdLoaded(SASAdInfo(if (width > 0 && height > 0) width.toDouble() / height else null))
    }

    private fun fail(exception: SASException) {
        bannerListener?.onBannerAdFailedToLoad(exception)
    }

    // SASAdViewController

    override fun onAdClicked() {
        bannerListener?.onBannerAdClicked()
    }

    override fun expandAdView(isMraid: Boolean) {
        bannerListener?.onBannerAdExpanded()
    }

    override fun closeAdView(isMraid: Boolean) {
        bannerListener?.onBannerAdRequestClose()
    }

    override fun unloadAd(adView: View?) {
        (adView as? WebView)?.let {
            removeView(it)
            it.destroy()
        }
        if (adView === webView) {
            webView = null
            lifecycleController = null
        }
    }

    private companion object {
        val client = OkHttpClient()
    }
}
