package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A pull-to-refresh container whose scrolling view is not its direct child: a pull starts a
 * refresh only when [scrollView] is scrolled to its top.
 */
class SwipeRefreshLayoutScrollViewWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwipeRefreshLayout(context, attrs) {
    var scrollView: View? = null

    override fun canChildScrollUp(): Boolean = scrollView?.canScrollVertically(-1) ?: super.canChildScrollUp()
}
