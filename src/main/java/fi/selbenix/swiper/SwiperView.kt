/*
 * Shows pages in a single full-size SwiperViewPager inside a linear layout. The SwiperPagerAdapter
 * is built from the data source and delegate, and it is also the pager's page-change listener and
 * the source of currentPageFlow. Page count is always read from the data source. The insert and
 * remove methods change the adapter first, then shift the pager's current item so the page on
 * screen stays the same. The quiet variants pass false to the adapter.
 */
package fi.selbenix.swiper

import android.content.Context
import androidx.appcompat.widget.LinearLayoutCompat
import fi.selbenix.common.Log
import kotlinx.coroutines.flow.SharedFlow

class SwiperView(
    context: Context,
    private val dataSource: Swiper.DataSource,
    delegate: Swiper.Delegate,
) : LinearLayoutCompat(context), Swiper {
    private val viewPager = SwiperViewPager(context)
    private val pagerAdapter = SwiperPagerAdapter(dataSource, delegate)

    val currentPageFlow: SharedFlow<Any?> get() = pagerAdapter.currentPageFlow

    init {
        viewPager.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The adapter is registered as a page-change listener before it is attached, so it hears
        // the pager's page changes.
        viewPager.addOnPageChangeListener(pagerAdapter)
        viewPager.adapter = pagerAdapter

        // Keep one page on each side of the current page ready.
        viewPager.offscreenPageLimit = 1

        addView(viewPager)
    }

    override val currentPageIndex: Int
    get() {
        // Reports -1 when the data source has no pages, whatever the pager's current item is.
        return if (dataSource.getPageCount() > 0) viewPager.currentItem else -1
    }

    override val pageCount: Int
    get() {
        return dataSource.getPageCount()
    }

    override fun insertPage(i: Int) {
        Log.debug("insertPage: $i")
        val currentPage = viewPager.currentItem
        pagerAdapter.insertPage(i)
        // Inserting at or before the current page pushes it one index right. For example, with
        // current 3, an insert at 3 moves the shown page to 4 without animation.
        if (i <= currentPage) {
            val newCurrentPage= currentPage + 1
            viewPager.setCurrentItem(newCurrentPage, false)
        }
    }

    fun insertPagesQuietly(indexes: IntRange) {
        // Indexes are inserted in order and the current item is re-read each time. With current 2
        // and range 0..1, the first insert moves it to 3 and the second, at index 1, moves it to
        // 4.
        indexes.forEach {
            val currentPage = viewPager.currentItem
            pagerAdapter.insertPage(it, false)
            if (it <= currentPage) {
                val newCurrentPage= currentPage + 1
                viewPager.setCurrentItem(newCurrentPage, false)
            }
        }
    }

    fun notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged()
    }

    fun notifyOfUpdateCompletion() {
        pagerAdapter.notifyOfUpdateCompletion()
    }

    override fun reloadData() {
        Log.debug("reloadData")
        pagerAdapter.reloadData()
    }

    override fun removePage(index: Int) {
        Log.debug("removePage: $index")
        val currentPage = viewPager.currentItem
        pagerAdapter.removePage(index)
        // Only removals before the current page shift it left, for example current 5 with a
        // removal at 2 becomes 4. Removing the current index keeps the pager at that index, which
        // now holds a different page.
        if (index < currentPage) {
            val newCurrentPage= currentPage - 1
            viewPager.setCurrentItem(newCurrentPage, false)
        }
    }

    fun removePageQuietly(index: Int) {
        val currentPage = viewPager.currentItem
        pagerAdapter.removePage(index, false)
        if (index < currentPage) {
            val newCurrentPage= currentPage - 1
            viewPager.setCurrentItem(newCurrentPage, false)
        }
    }

    override fun setCurrentPageIndex(i: Int, animated: Boolean) {
        Log.debug("setCurrentPageIndex: $i, ${animated}")
        viewPager.setCurrentItem(i, animated)
    }

    fun setSwipeEnabled(enabled: Boolean) {
        viewPager.setSwipeEnabled(enabled)
    }
}
