/*
 * Checks the compact tab navigation in a Robolectric activity: it inflates the compact swiper
 * layout, gives the pager three blank pages and the navigator three titles, then drives it through
 * the button, the pager and a title tap. The drawer's list must show one row per tab, the title
 * view must follow the pager's current page, and a tap on the title must reach the scroll-to-top
 * listener exactly once.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import fi.selbenix.maggio.library.standalone.databinding.MLibrarySwiperCompactBinding
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The compact (menu) tab navigation: the table-of-contents button opens the drawer that lists the
 * tabs, the title follows the selected page, and a tap on it asks the page to scroll to its top.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MenuTabNavigatorTest {
    /**
     * Three titles, so the drawer list, pager and title provider all count 3.
     */
    private val titles = listOf("News", "Sports", "Culture")

    @Test
    fun drawerListsTheTabsAndTheTitleFollowsThePage() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup so the theme is in place when the activity and the binding inflate
        // their views.
        controller.get().setTheme(R.style.Theme_Maggio_Reader)
        val activity = controller.setup().get()
        val binding = MLibrarySwiperCompactBinding.inflate(LayoutInflater.from(activity))
        activity.setContentView(binding.root)
        val navigator = binding.mTabsMenuDrawer
        val pager = binding.mViewpager
        // A minimal adapter whose pages are empty views, so only paging and titles are exercised.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = titles.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(container.context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        // Every tab is in the centre group and none supplies its own view, so the navigator shows
        // plain titles.
        navigator.setTabTitleProvider(object : TabTitleProvider {
            override fun getCount() = titles.size
            override fun getTabGroup(position: Int) = TabGroup.TAB_GROUP_CENTER
            override fun getTitle(position: Int) = titles[position]
            override fun getTitleView(position: Int): View? = null
        })
        navigator.setViewPager(pager)
        var scrollsToTop = 0
        navigator.setTapToScrollToTopListener(object : TapToScrollToTopListener {
            override fun onTapToScrollToTop() { scrollsToTop++ }
        })
        // Before any paging, the title shows page 0.
        assertEquals("News", binding.mTabTitleView.text.toString())

        binding.mTabsTocButton.performClick()
        // Runs posted work so the drawer's open state is current.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(navigator.isDrawerOpen(binding.mTabsTocListView))

        assertEquals(titles.size, binding.mTabsTocListView.adapter!!.itemCount)
        // Moving the pager directly, not through the drawer, must still update the title to page
        // 2.
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, pager.currentItem)
        assertEquals("Culture", binding.mTabTitleView.text.toString())

        binding.mTabTitleView.performClick()
        // One tap counts once.
        assertEquals(1, scrollsToTop)
    }
}
