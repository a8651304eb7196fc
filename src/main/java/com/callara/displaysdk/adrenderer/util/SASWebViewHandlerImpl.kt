package com.callara.displaysdk.adrenderer.util

import android.content.Context
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Internal class wrapping a WebView with a coroutine-friendly interface.
 *
 * @param context Android context.
 * @param urlLoadingInterceptor external callback to intercept some navigation to `WebView`.
 */
internal class SASWebViewHandlerImpl(

    context: Context,

    /**
     * External callback to intercept some of the `WebView` navigation.
     *
     * @return true to cancel the navigation, false to leave the operation to the `WebView`.
     */
    private val urlLoadingInterceptor: ((String) -> Boolean)?

) {

    // MARK: - Constants

    val defaultWebViewBaseUrl  = "https://mobile.sdk.example/"

    // MARK: - Webview

    // Webview wrapper
    val webViewWrapper = SASWebViewWrapperImpl(context)

    // internal webview element
    val webView: WebView = webViewWrapper.webView

    // Internal channel for the rendezvous between the send and receive coroutine functions.
    private val rendezVousChannel = Channel<Exception?>()

    // last url or base url loaded with this WebView
    private var lastLoadedUrl: String? = null

    // MARK: - Init

    init {
        webViewWrapper.internalWebView.webViewClient = object : WebViewClient() {

            // The request-based overload only exists from API 24. Older devices call the String
            // overload, which is not overridden here, so the interceptor is not consulted there.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val interceptor = urlLoadingInterceptor
                return if (request != null && interceptor != null) {
                    // A true result cancels the navigation. With no request or no interceptor,
                    // false leaves the navigation to the WebView.
                    interceptor(request.url.toString())
                } else {
                    false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // send a value back to signal the completion of the load
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        // The channel has no buffer, so send suspends until a load call receives.
                        // Launching it off the callback keeps the WebView thread from blocking.
                        rendezVousChannel.send(null)
                    } catch (e: Exception) {
                        // do nothing, the channel has been closed already
                    }
                }
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // checks if error was associated to lastLoadedUrl
                val url = lastLoadedUrl
                // Only a failure of the URL passed to the last load is reported. Errors from
                // subresources such as images or scripts do not fail the load. With a null base
                // URL, nothing ever matches here.
                if (url != null && url == request?.url.toString()) {
                    // send the error back to signal the error to the "load" coroutine.
                    val errorDescription = error?.description?.toString() ?: "unknown error"
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            // An error usually arrives before onPageFinished. Whichever value is
                            // received first decides the load, and the later send hits the closed
                            // channel and is ignored by the catch.
                            rendezVousChannel.send(Exception(errorDescription))
                        } catch (e: Exception) {
                            // do nothing, the channel has been closed already
                        }
                    }
                }
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)

                // checks if error was associated to lastLoadedUrl
                val url = lastLoadedUrl
                if (url != null && url == request?.url.toString()) {
                    // send the error back to signal the error to the "load" coroutine.
                    val errorDescription = errorResponse?.reasonPhrase ?: "unknown error"
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            rendezVousChannel.send(Exception(errorDescription))
                        } catch (e: Exception) {
                            // do nothing, the channel has been closed already
                        }
                    }
                }
            }

        }
    }

    // MARK: - WebView

    /**
     * Evaluates the given js command with this WebView, returning the result.
     *
     * @param script The JS script to evaluate.
     * @return The script result.
     */
    suspend fun evaluateJavascript(script: String): String {

        // Prepare rendezvous channel to wait for the js evaluation to complete
        val channel = Channel<String>()

        // Load javascript and wait for the result value
        CoroutineScope(Dispatchers.Main).launch {
            // This must run on the main thread. Its callback also runs there, so the result is
            // sent from another dispatcher rather than suspending the main thread.
            webViewWrapper.internalWebView.evaluateJavascript(script) { value ->
                CoroutineScope(Dispatchers.Default).launch {
                    // A fresh channel per call keeps results of overlapping evaluations apart.
                    channel.send(value)
                }
            }
        }

        // Suspends until the script result is received
        val x = channel.receive()

        return x
    }

    /**
     * Loads the given data into this WebView, using baseUrl as the base URL for the content.
     *
     * When using this function, you must not use [loadUrl] after using this method.
     *
     * @param baseUrl URL to use as the page's base URL.
     * @param htmlMarkup Html markup.
     */
    suspend fun loadDataWithBaseUrl(baseUrl: String?, htmlMarkup: String) {

        // load html markup content on the main thread
        withContext(Dispatchers.Main) {

            // store the ongoing data-load url
            lastLoadedUrl = baseUrl

            // loads the data in the webview
            webViewWrapper.internalWebView.loadDataWithBaseURL(baseUrl, htmlMarkup, "text/html", "UTF-8", null)
        }

        // This suspends until a client callback sends either null for success or an Exception with
        // the error description.
        try {
            // Suspends until Exception (with proper error message) or null value
            val error = rendezVousChannel.receive()
            if (error != null) {
                throw error
            }

        } finally {
            // Closing the channel, even on failure or cancellation, makes this a one-shot handler.
            // After one load, every later send is dropped by its catch.
            rendezVousChannel.close()
        }
    }

    /**
     * Loads the given url into this WebView.
     *
     * When using this function, you must not use [loadDataWithBaseUrl] after using this method.
     *
     * @param url The url to load.
     */
    suspend fun loadUrl(url: String) {

        // load webview content with given URL on the main thread
        withContext(Dispatchers.Main) {

            // store the ongoing data-load url
            lastLoadedUrl = url

            // loads the url with the webview
            webViewWrapper.internalWebView.loadUrl(url)
        }

        try {
            // Suspends until Exception (with proper error message) or null value
            val error = rendezVousChannel.receive()
            if (error != null) {
                throw error
            }

        } finally {
            rendezVousChannel.close()
        }
    }

}
