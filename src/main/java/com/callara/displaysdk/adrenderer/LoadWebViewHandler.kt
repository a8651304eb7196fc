/*
 * Builds a web view handler with a URL interceptor and a black background, switching to the main
 * dispatcher so view construction happens on the UI thread.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.graphics.Color
import com.callara.displaysdk.adrenderer.util.SASWebViewHandlerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the webview creation on main thread
 */
private suspend fun loadWebViewHandler(
    context: Context,
    urlLoadingInterceptor: (String?) -> Boolean,
): SASWebViewHandlerImpl =
    withContext(Dispatchers.Main) {
        SASWebViewHandlerImpl(
            context,
            urlLoadingInterceptor,
        ).apply {
            // Set inside withContext, so this view call also runs on the main thread.
            webView.setBackgroundColor(Color.BLACK)
        }
    }
