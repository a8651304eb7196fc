/*
 * Keeps NestedScrollView from auto-scrolling to bring a focused WebView on screen while in touch
 * mode. Layout, size changes and child focus requests each run with a flag set when the relevant
 * focused view is a WebView. While the flag is set, computeScrollDeltaToGetChildRectOnScreen
 * returns 0. onLayout uses the view remembered by the last requestChildFocus and then clears it,
 * so only the first layout after a focus change is affected.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import androidx.core.widget.NestedScrollView

class News3000ScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NestedScrollView(context, attrs, defStyleAttr) {
    private var lastFocusedView: View? = null

    private var isScrollingToFocusedWebView = false

    private fun withoutScrollingToWebView(focusedView: View?, block: () -> Unit) {
        isScrollingToFocusedWebView = isInTouchMode && focusedView is WebView
        try {
            block()
        } finally {
            // Reset in finally so that an exception in the block cannot leave scrolling
            // suppressed.
            isScrollingToFocusedWebView = false
        }
    }

    public override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect): Int =
        if (isScrollingToFocusedWebView) {
            0
        } else {
            super.computeScrollDeltaToGetChildRectOnScreen(rect)
        }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val savedLastFocusedView = lastFocusedView
        lastFocusedView = null
        withoutScrollingToWebView(savedLastFocusedView) {
            super.onLayout(changed, l, t, r, b)
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val currentFocusedView = findFocus()
        withoutScrollingToWebView(currentFocusedView) {
            super.onSizeChanged(w, h, oldw, oldh)
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        this.lastFocusedView = focused
        withoutScrollingToWebView(focused) {
            super.requestChildFocus(child, focused)
        }
    }
}
