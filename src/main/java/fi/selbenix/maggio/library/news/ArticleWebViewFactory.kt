/*
 * Builds the view stack used to show an article in a web view. An MRAID-capable wrapper supplies
 * the WebView, which is configured from the constructor's zoom and text-size flags. The WebView
 * sits in a full-size FrameLayout with a centered loading spinner above it. When Google ads are
 * available, the WebView is registered for them. While the WebView is attached to a window, it
 * receives each window inset value published by Provider.windowInsets. Everything is returned in a
 * WebViewHolder together with the publisher id.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.view.ViewCompat

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.Helpers
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.googleads.registerWebViewForGoogleAds
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.R
import fi.selbenix.rxjava.disposables.Disposable

internal class ArticleWebViewFactory(
    private val context: Context,
    private val allowWebViewUserZoom: Boolean,
    private val ignoreSystemTextSize: Boolean
) {
    private val globalKeyValueStore: KeyValueStore = EditionsReader.getGlobalKeyValueStore(context)
    private val nativeRequestQueue = Provider.static.nativeRequestQueue

    fun createWebViewWrapper(publisherId: String): WebViewHolder {
        val webViewWrapper = MraidWebViewWrapper(
            context,
            globalKeyValueStore,
            nativeRequestQueue,
            true
        )
        val webView: WebView = webViewWrapper.webView
        webView.apply {
            isVerticalScrollBarEnabled = false
            settings.domStorageEnabled = true
            settings.setSupportZoom(allowWebViewUserZoom)
            settings.builtInZoomControls = allowWebViewUserZoom
            settings.displayZoomControls = false // hide the on-screen "+" and "-" buttons
            if (ignoreSystemTextSize) {
                // Pins text scaling at 100 percent so that the system font size setting cannot
                // enlarge or shrink article text.
                settings.textZoom = 100
            }
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val frameLayout = FrameLayout(context)
        frameLayout.tag = R.id.loading_indicator_videoview_container
        frameLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The WebView is added before the spinner, so the spinner, added later, is drawn on top of
        // the page.
        frameLayout.addView(webView)

        val loadingIndicator = ProgressBar(context)
        // The spinner is 40 dp converted to pixels, and that value is used as both its width and
        // its height.
        val params = Helpers.convertDpToPixels(context, 40f).toInt()
        val lp = FrameLayout.LayoutParams(params, params).apply {
            gravity = Gravity.CENTER
        }

        loadingIndicator.indeterminateDrawable.setTint(Color.LTGRAY)
        // The spinner starts invisible but still takes its place in the layout. Whoever shows it
        // does so through the holder's reference.
        loadingIndicator.visibility = View.INVISIBLE
        frameLayout.addView(loadingIndicator, lp)

        if (Dependencies.hasGoogleAds) {
            webView.registerWebViewForGoogleAds()
        }

        webView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            private var disposable: Disposable? = null

            override fun onViewAttachedToWindow(v: View) {
                // Insets are subscribed only while the view is attached, so a detached view never
                // receives them. Emissions with an empty optional are skipped.
                disposable = Provider.windowInsets.getObservable().subscribeBy { optional ->
                    val insets = optional.value ?: return@subscribeBy
                    ViewCompat.dispatchApplyWindowInsets(v, insets)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Disposing on detach stops inset delivery. The next attach opens a fresh
                // subscription, so repeated attach and detach cycles leave no subscription behind.
                disposable?.dispose()
                disposable = null
            }
        })

        return WebViewHolder(webView, frameLayout, webViewWrapper, loadingIndicator, publisherId)
    }
}
