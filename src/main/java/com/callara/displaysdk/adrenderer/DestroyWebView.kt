/*
 * Waits, logs, then destroys the wrapper's inner web view; no dispatcher switch is made, so
 * destroy runs on the caller's thread.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adrenderer.util.SASWebViewHandlerImpl
import com.callara.displaysdk.util.SASLog
import kotlinx.coroutines.delay

/**
 * Destroys the webview after a one second delay
 */
internal suspend fun destroyWebView(webViewWrapper: SASWebViewHandlerImpl) {
    delay(1000)
    SASLog.INSTANCE.logDebug("SASVpaidAdRenderer", "open measurement destroying webview!")
    webViewWrapper.webViewWrapper.internalWebView.destroy()
}
