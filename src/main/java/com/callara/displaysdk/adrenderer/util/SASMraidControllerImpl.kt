/*
 * Turns mraid: URLs from the ad page into actions on the lifecycle controller, and sends scripts
 * to the web view handler from a background coroutine. adLifecycleController must be set before
 * commands take effect.
 */
package com.callara.displaysdk.adrenderer.util

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adrenderer.SASHtmlAdRenderer
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SASMraidControllerImpl(
    private val webViewHandler: SASWebViewHandlerImpl,
    renderer: SASHtmlAdRenderer
) {
    /**
     * While this is null, expand, unload and close do nothing, but processMraidCommand still
     * returns true for them.
     */
    var adLifecycleController: SASAdLifecycleController? = null

    fun evaluateJavascriptAsync(script: String) {
        // Each call starts a new scope, so this returns before the script runs.
        CoroutineScope(Dispatchers.Default).launch {
            webViewHandler.evaluateJavascript(script)
        }
    }

    fun processMraidCommand(urlString: String): Boolean {
        // A malformed string makes the URI constructor throw URISyntaxException, which reaches the
        // caller.
        val uri = URI(urlString)
        if (uri.scheme != "mraid") {
            return false
        }

        // Every mraid command is handled here, even unknown ones
        when (uri.host) {
            "expand" -> adLifecycleController?.let { (it as SASAdLifecycleControllerImpl).adViewController.expandAdView(false) }
            "unload" -> adLifecycleController?.let { (it as SASAdLifecycleControllerImpl).unloadAd(null) }
            "close" -> adLifecycleController?.closeAdView()
        }
        return true
    }
}
