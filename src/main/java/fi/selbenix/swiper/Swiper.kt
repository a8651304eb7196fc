package fi.selbenix.swiper

import android.content.Context
import android.view.View

/** Pages that the user swipes between; the pages come from a [DataSource]. */
interface Swiper {
    /** -1 while there are no pages. */
    val currentPageIndex: Int
    val pageCount: Int

    fun insertPage(i: Int)
    fun removePage(index: Int)
    fun reloadData()
    fun setCurrentPageIndex(i: Int, animated: Boolean)

    interface DataSource {
        /** Told when the pages change. */
        interface Listener {
            fun onDataChanged()
        }

        fun setListener(listener: Listener?)
        fun getPageCount(): Int
        fun getContentForPage(page: Int, context: Context): View?
        fun onDidRemovePage(view: View, page: Int)
    }

    interface Delegate {
        /** A swipe from page [first] towards [last], [percent] (0 to 1) of the way. */
        fun onPan(percent: Float, first: Int, last: Int)
        fun onPageDidAppear(page: Int)
        fun onPageDidDisappear(page: Int)
    }
}
