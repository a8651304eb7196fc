/*
 * Holds a list controller and implements the nested scroll listener, taking no action on scroll
 * changes.
 */
package fi.selbenix.maggio.library.news

import androidx.core.widget.NestedScrollView

@Suppress("unused")
private class ScrollChangeListener(private val controller: News3000ListController) : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
    }
}
