package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Displays a [News4000View] as panels with fixed sizes and positions, no scrolling or zooming.
 */
class News4000PlainView(context: Context) : ViewGroup(context) {
    /**
     * Releases the shown tree and its provider.
     */
    internal fun clear() {
        // The tree goes back to the provider before the provider frees memory and both references
        // are dropped.
        treeView?.let {
            provider?.recycle(it)
        }

        provider?.freeMemory()
        treeView = null
        provider = null
    }

    /**
     * Request that this view show the passed tree.
     */
    internal fun show(view: News4000View, provider: News4000ItemViewProvider) {
        // Releases any previous tree and provider before the new one is made.
        clear()
        // The root is moved to the origin and keeps its size, so the tree fills this view from its
        // top-left corner.
        val item = view.copy(frame = view.frame.copy(x = 0.0, y = 0.0))
        val itemView = provider.makeItemView(item)
        this.provider = provider
        treeView = itemView
        addView(itemView)
    }

    /**
     * Passes an alternatives selection change on to the provider and lays out again.
     */
    internal fun alternativesSelectionChanged() {
        provider?.alternativesSelectionChanged()
        this.requestLayout()
    }

    /**
     * Passes a membership change on to the provider.
     */
    internal fun membershipChanged() {
        provider?.membershipChanged()
    }

    /**
     * Invoked after the configuration of this view changes.
     */
    internal var configurationChanged: () -> Unit = {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val treeView = treeView
        if (treeView == null) {
            // With no tree, this view takes no space.
            setMeasuredDimension(0, 0)
        } else {
            // The tree view must carry News4000LayoutParams. Incoming measure specs are ignored,
            // so this view is exactly the tree's size.
            val lp = treeView.layoutParams as News4000LayoutParams
            treeView.measure(
                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
            )
            setMeasuredDimension(lp.width, lp.height)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        treeView?.let {
            // The left and top of the layout params are not applied; the tree always sits at (0,
            // 0).
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is hit-tested. Later events of a gesture pass through, and a refused
        // down means Android sends this view no more events for that gesture.
        val takesTouch =
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> takesTouch(ev.x, ev.y)
                else -> true
            }

        return if (takesTouch) {
            super.dispatchTouchEvent(ev)
        } else {
            false
        }
    }

    private var treeView: View? = null

    private var provider: News4000ItemViewProvider? = null

    private fun takesTouch(x: Float, y: Float): Boolean {
        val treeView = treeView ?: return false
        // Touches outside the tree's bounds are never taken.
        var x = x - treeView.left
        var y = y - treeView.top
        if (x < 0 || y < 0 || x >= treeView.width || y >= treeView.height) {
            return false
        }
        // `node`, `x` and `y` change as the loop descends into children.
        var node = treeView
        // Descends until some view takes touches. A non-group view, or no child under the point,
        // refuses the touch.
        while (!node.takesTouches()) {
            val parent = node as? ViewGroup ?: return false
            val leaf = parent.news4000ChildUnder(x, y) ?: return false
            node = leaf.first
            x = leaf.second.x
            y = leaf.second.y
        }
        return true
    }

    private fun View.takesTouches(): Boolean {
        // A view takes touches if it has tap targets, is text or an image, or has a filled background.
        return !(this as? News4000TapTargetCarrying)?.tapTargets.isNullOrEmpty() ||
                this is News4000TextView ||
                this is News4000ImageView ||
                (background as? News4000BackgroundDrawable)?.hasFill == true
    }
}
