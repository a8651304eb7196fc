package fi.selbenix.common.webview

import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import fi.selbenix.common.Log

/**
 * Handles a web view whose renderer has crashed or was killed: such a web view can no longer be
 * used, so it is taken out of its parent and destroyed. Returns true, so that the app itself goes on.
 */
fun handleRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
    Log.warn("WebView render process gone (crashed: ${detail.didCrash()}), destroying the web view")
    (view.parent as? ViewGroup)?.removeView(view)
    view.destroy()
    return true
}
