/*
 * Hosts a WebView that renders an HTML fragment and reports the fragment's content height back to
 * Kotlin, so a parent can size the view. The init block configures the WebView and registers a
 * JavaScript bridge and a client. It then loads the markup with a script appended that measures
 * the body and calls the bridge. The bridge posts each height to the UI thread, where repeated
 * values are dropped before onContentHeightChanged fires. Touch dispatch can keep scrolling
 * ancestors from taking horizontal drags, and destroy releases the WebView.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import fi.selbenix.common.webview.handleRenderProcessGone
import fi.selbenix.common.webview.WebViewWrapperFactory
import fi.selbenix.maggio.library.n3k.removeFromParent
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

class News3000HtmlView(
    context: Context,
    html: String,
    initializeWebView: ((WebView) -> Unit)?,
) : FrameLayout(context) {
    private val webView: WebView = WebViewWrapperFactory.webViewWrapper(context, null).view

    /**
     * Set by destroy or when the renderer dies, so destroy calls webView.destroy() at most once
     * and skips it after a render process crash.
     */
    private var isWebViewDestroyed = false

    /**
     * True from ACTION_DOWN until the first move beyond touchSlop, while the drag direction is
     * still unknown.
     */
    private var isDragUndecided = false

    private var downX = 0f

    private var downY = 0f

    private val touchSlop =
        ViewConfiguration.get(context).scaledTouchSlop

    var contentHeight: Double? = null
        private set
    /**
     * When true, dispatchTouchEvent decides between this view and scrolling ancestors; when false,
     * touches pass straight through.
     */
    var capturesTouches: Boolean = false

    var onContentHeightChanged: ((Double) -> Unit)? = null

    var linkHandler: ((String) -> Unit)? = null

    var onRenderProcessGone: (() -> Unit)? = null

    init {
        webView.settings.apply {
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = true
            allowFileAccess = false
        }

        webView.isVerticalScrollBarEnabled = false
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The bridge and the client hold only a weak reference to this view, so the WebView does
        // not keep it alive.
        webView.addJavascriptInterface(HeightInterface(WeakReference(this)), INTERFACE_NAME)
        webView.webViewClient = Client(WeakReference(this))

        addView(
            webView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )

        // Runs before loading, so the caller's settings apply to the first page load.
        initializeWebView?.invoke(webView)

        // Appended after the caller's markup so the script runs once the body has been parsed.
        val heightScript = "<script>$HEIGHT_SCRIPT</script>"
        webView.loadDataWithBaseURL(
            null,
            html + heightScript,
            "text/html",
            "utf-8",
            null,
        )
    }

    private fun receiveContentHeight(newHeight: Double) {
        // Drops repeated values; the first report always passes because contentHeight starts as
        // null.
        if (newHeight == contentHeight) {
            return
        }
        contentHeight = newHeight
        onContentHeightChanged?.invoke(newHeight)
    }

    private fun requestDisallowIntercept(disallow: Boolean) {
        // Walks every ancestor, not just the direct parent, so all nested scroll containers honour
        // the request.
        var ancestor = parent
        while (ancestor != null) {
            ancestor.requestDisallowInterceptTouchEvent(disallow)
            ancestor = ancestor.parent
        }
    }

    /**
     * Compares raw screen coordinates with the on-screen bounds, edges included; e.g. a view at
     * y=100 with height 300 contains rawY 400 but not 401.
     */
    fun containsRawPoint(rawX: Float, rawY: Float): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return rawX >= location[0] && rawX <= location[0] + width &&
            rawY >= location[1] && rawY <= location[1] + height
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!capturesTouches) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                isDragUndecided = true
                // Claims the gesture up front; ancestors get it back only if the drag turns out to
                // be vertical.
                requestDisallowIntercept(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val horizontal = abs(ev.rawX - downX)
                val vertical = abs(ev.rawY - downY)
                // Example: with a slop of 8 px, a move of dx=3, dy=20 is decided as vertical and
                // releases the ancestors, while dx=20, dy=3 keeps them blocked for this gesture. A
                // tie counts as vertical.
                if (isDragUndecided && max(horizontal, vertical) > touchSlop) {
                    isDragUndecided = false
                    if (vertical >= horizontal) {
                        requestDisallowIntercept(false)
                    }
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> isDragUndecided = false
        }
        return super.dispatchTouchEvent(ev)
    }

    fun destroy() {
        // Callbacks and the parent are cleared on every call, but the WebView itself is torn down
        // only once.
        onContentHeightChanged = null
        linkHandler = null
        onRenderProcessGone = null
        removeFromParent()

        if (isWebViewDestroyed) {
            return
        }
        isWebViewDestroyed = true
        removeView(webView)
        webView.stopLoading()
        webView.destroy()
    }

    private class Client(private val view: WeakReference<News3000HtmlView>) : WebViewClient() {
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // Marks the WebView destroyed so that a later destroy() does not stop or destroy it
            // again.
            val handled = handleRenderProcessGone(view, detail)
            this.view.get()?.apply {
                isWebViewDestroyed = true
                onRenderProcessGone?.invoke()
            }
            return handled
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Only user-initiated main-frame navigations go to linkHandler; returning false lets
            // the WebView load everything else itself. A handled link is cancelled even if the
            // view or handler is gone.
            if (!request.isForMainFrame || !request.hasGesture()) {
                return false
            }

            this.view.get()?.linkHandler?.invoke(request.url.toString())
            return true
        }
    }

    private class HeightInterface(private val view: WeakReference<News3000HtmlView>) {
        @JavascriptInterface
        fun contentHeight(height: Double) {
            val view = this.view.get() ?: return
            // JavaScript interface methods run off the UI thread, so the value is posted back to
            // it.
            view.post { view.receiveContentHeight(height) }
        }
    }

    private companion object {
        const val INTERFACE_NAME = "RichieN3KHtml"

        /**
         * Adds a viewport tag if none exists. Then it reports body height plus vertical margins,
         * rounded up, once at start and on every resize, skipping repeats; e.g. 500.2 + 8 + 8
         * reports 517.
         */
        val HEIGHT_SCRIPT = """(function () {
    if (!document.querySelector('meta[name="viewport"]')) {
        var meta = document.createElement('meta');
        meta.name = 'viewport';
        meta.content = 'width=device-width, initial-scale=1, user-scalable=no';
        document.head.appendChild(meta);
    }

    var body = document.body;
    if (!body) { return; }
    var lastHeight = -1;
    function report() {
        var style = window.getComputedStyle(body);
        var height = Math.ceil(
            body.getBoundingClientRect().height
                + parseFloat(style.marginTop)
                + parseFloat(style.marginBottom)
        );
        if (height === lastHeight) { return; }
        lastHeight = height;
        RichieN3KHtml.contentHeight(height);
    }
    new ResizeObserver(report).observe(body);
    report();
})();"""
    }
}
