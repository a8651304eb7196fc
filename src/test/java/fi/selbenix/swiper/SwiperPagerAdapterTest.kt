package fi.selbenix.swiper

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.standalone.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The pager's page events: each page that goes or comes is reported once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwiperPagerAdapterTest {
    @Test
    fun aReloadThatMovesTheCurrentPageReportsEachPageOnce() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Maggio_Reader)
        val activity = controller.setup().get()
        var pages = 5
        val events = mutableListOf<String>()
        val adapter = SwiperPagerAdapter(object : Swiper.DataSource {
            override fun setListener(listener: Swiper.DataSource.Listener?) {}
            override fun getPageCount() = pages
            override fun getContentForPage(page: Int, context: Context) = View(context)
            override fun onDidRemovePage(view: View, page: Int) {}
        }, object : Swiper.Delegate {
            override fun onPan(percent: Float, first: Int, last: Int) {}
            override fun onPageDidAppear(page: Int) { events += "in $page" }
            override fun onPageDidDisappear(page: Int) { events += "out $page" }
        })
        val pager = ViewPager(activity)
        activity.setContentView(pager)
        pager.adapter = adapter
        shadowOf(Looper.getMainLooper()).idle()
        pager.currentItem = 4
        shadowOf(Looper.getMainLooper()).idle()
        events.clear()

        pages = 2
        adapter.reloadData()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("out 4", "in 1"), events)
    }
}
