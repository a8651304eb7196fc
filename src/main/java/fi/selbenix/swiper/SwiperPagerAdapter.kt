/*
 * Adapts a Swiper.DataSource to a ViewPager by creating page views on demand and tracking each one
 * as an Item whose index follows page insertions and removals. getItemPosition returns that stored
 * index, so the notifyDataSetChanged call after insertPage, removePage or reloadData lets the
 * pager keep, move or drop views. An index of POSITION_NONE makes the pager drop a view.
 * setPrimaryItem tracks the current page and reports appear and disappear events to the delegate
 * and to currentPageFlow. The isInsertingOrRemovingPages flag mutes that reporting during
 * structural updates, so removePage and reloadData report the change themselves. The adapter
 * registers itself as the data source's listener on construction.
 */
package fi.selbenix.swiper

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.Log
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow


internal class SwiperPagerAdapter(
    private val dataSource: Swiper.DataSource,
    private val delegate: Swiper.Delegate
) : PagerAdapter(),
    ViewPager.OnPageChangeListener,
    Swiper.DataSource.Listener
{

    private val items = HashSet<Item>()
    private var isInsertingOrRemovingPages = false
    private var currentPageIndex = -1

    // A replay of one with DROP_OLDEST means tryEmit never fails, and a late collector still gets
    // the latest page index.
    private val pageFlow = MutableSharedFlow<Int>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val currentPageFlow: SharedFlow<Int> = pageFlow

    init {
        dataSource.setListener(this)
    }

    // Nothing is reported while the data source has no pages, so an empty pager never emits an
    // index.
    private fun postOnPageDidAppear(pageIndex: Int) {
        if (count > 0) {
            pageFlow.tryEmit(pageIndex)
            delegate.onPageDidAppear(pageIndex)
        }
    }

    private fun postOnPageDidDisappear(pageIndex: Int) {
        delegate.onPageDidDisappear(pageIndex)
    }

    /* PagerAdapter */

    override fun destroyItem(container: ViewGroup, position: Int, objectValue: Any) {
        if (objectValue !is Item) return
        val item = objectValue
        container.removeView(item.view)
        Log.debug("destroyItem: $objectValue")
        item.view?.let { view ->
            dataSource.onDidRemovePage(view, position)
        }
        items.remove(objectValue)
    }

    override fun getCount(): Int {
        Log.verbose("")
        return dataSource.getPageCount()
    }

    override fun getItemPosition(objectValue: Any): Int {
        if (objectValue is Item) {
            Log.debug("object: $objectValue")
            // A shifted index tells ViewPager where the page moved, and POSITION_NONE makes it
            // destroy the item.
            return objectValue.index
        }

        throw IllegalStateException("Not a page item: $objectValue")
        return 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The data source must return a view for every position below getPageCount, or this
        // throws.
        val view = dataSource.getContentForPage(position, container.context)!!
        container.addView(view)
        val item = Item()
        item.view = view
        item.index = position
        items.add(item)
        Log.debug("instantiateItem: $item")
        return item
    }

    override fun isViewFromObject(view: View, objectValue: Any): Boolean {
        if (objectValue !is Item) {
            throw IllegalStateException("Not a page item: $objectValue")
            return false
        }

        Log.verbose("view = $view, item = $objectValue")
        val item = objectValue
        // An item marked POSITION_NONE stops matching its view even before destroyItem removes it.
        return view === item.view && item.index != POSITION_NONE
    }

    /* Data updates */

    fun insertPage(index: Int, shouldNotifyChange: Boolean = true) {
        for (item in items) {
            Log.debug("insertPage before: $item")
            // Example: inserting at 1 with items at 0, 1 and 2 gives 0, 2 and 3, leaving slot 1
            // for the new page.
            if (item.index >= index) {
                ++item.index
            }
            Log.debug("insertPage after: $item")
        }

        // Callers that skip notification are expected to call notifyOfUpdateCompletion after
        // batching several changes.
        if (!shouldNotifyChange) return

        isInsertingOrRemovingPages = true
        notifyDataSetChanged()
        isInsertingOrRemovingPages = false
    }

    fun notifyOfUpdateCompletion() {
        isInsertingOrRemovingPages = true
        notifyDataSetChanged()
        isInsertingOrRemovingPages = false
    }

    fun removePage(index: Int, shouldNotifyChange: Boolean = true) {
        for (item in items) {
            Log.debug("removePage before: $item")
            when {
                // Example: removing 1 from items at 0, 1 and 2 gives 0, POSITION_NONE and 1.
                item.index == index -> item.index = POSITION_NONE
                item.index > index -> --item.index
            }
            Log.debug("removePage after: $item")
        }

        if (!shouldNotifyChange) return

        val pageIndex = currentPageIndex
        val isCurrentPage = index == pageIndex
        isInsertingOrRemovingPages = true

        if (isCurrentPage) {
            postOnPageDidDisappear(pageIndex)
        }

        notifyDataSetChanged()

        // currentPageIndex is read again here because setPrimaryItem may have changed it during
        // notifyDataSetChanged, and the page now shown is the one reported as appearing.
        if (isCurrentPage) {
            postOnPageDidAppear(currentPageIndex)
        }

        isInsertingOrRemovingPages = false
    }

    fun reloadData() {
        for (item in items) {
            item.index = POSITION_NONE
        }
        val oldIndex = currentPageIndex
        // Skipped while no page has been primary yet, when the index is still -1.
        if (oldIndex >= 0) postOnPageDidDisappear(oldIndex)
        isInsertingOrRemovingPages = true
        notifyDataSetChanged()
        isInsertingOrRemovingPages = false
        val newIndex = currentPageIndex
        if (newIndex >= 0) postOnPageDidAppear(newIndex)
    }

    /* DataSource */

    override fun onDataChanged() {
        // Unlike the update methods, this leaves the flag clear, so setPrimaryItem reports page
        // changes normally.
        notifyDataSetChanged()
    }

    /* OnPageChangeListener */

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Reports the swipe as a fraction of the way from the page at position to the next one.
        delegate.onPan(positionOffset, position, position + 1)
    }
    override fun onPageSelected(position: Int) {}

    // Tracks the current page and reports page appear/disappear changes unless pages are being inserted or removed
    override fun setPrimaryItem(container: ViewGroup, position: Int, objectValue: Any) {
        val oldPageIndex = currentPageIndex
        currentPageIndex = position

        Log.debug("setPrimaryItem: $position")
        if (!isInsertingOrRemovingPages && oldPageIndex != position) {
            if (oldPageIndex >= 0) {
                postOnPageDidDisappear(oldPageIndex)
            }

            postOnPageDidAppear(position)
        }
    }

    /*
        View
                  -----
                  | | |
        Positions 0 1 2
     */
    private class Item {
        /**
         * The page position reported by getItemPosition; POSITION_NONE marks a removed or reloaded
         * page.
         */
        var index = 0
        var view: View? = null
        override fun toString(): String {
            return "Item{view=$view, index=$index}"
        }
    }
}
