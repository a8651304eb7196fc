package fi.selbenix.common.webview

import android.content.Context

/**
 * Builds the app's [WebViewWrapper]: a wrapper whose files are read from [basePath] (or none), with
 * a web view that takes part in nested scrolling when asked to.
 */
object WebViewWrapperFactory {
    @JvmStatic
    @JvmOverloads
    fun webViewWrapper(context: Context, basePath: String?, nestedScrolling: Boolean = false): WebViewWrapper =
        WebViewWrapper(context, basePath, nestedScrolling)
}
