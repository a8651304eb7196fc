package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout

/**
 * The app bar's scrolling behaviour for the library's view pager, which also hands the moved
 * dependency (the app bar) to [onDependencyChanged] after each move, so pinned views of the pages
 * can follow it.
 */
class ConfigurableScrollingViewBehavior(
    context: Context?,
    attrs: AttributeSet?,
    private val viewPager: ViewPager,
    private val onDependencyChanged: ((View) -> Unit)?,
) : AppBarLayout.ScrollingViewBehavior(context, attrs) {
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val changed = super.onDependentViewChanged(parent, child, dependency)
        if (child === viewPager) {
            onDependencyChanged?.invoke(dependency)
        }
        return changed
    }
}
