/*
 * Two Robolectric tests drive the swiper's paging code on a themed AppCompatActivity. The first
 * hooks a SwiperPagerAdapter to a ViewPager, moves to the last of five pages, shrinks the data
 * source to two and checks the appear and disappear events that reloadData produces. The second
 * wraps a two-page data source in an AdDisplayingDataSource whose ad provider hands out a single
 * flight, then inserts and removes a front page and checks where the ad sits. After each step that
 * posts work, the main looper is idled before events or pages are read.
 */
package fi.selbenix.swiper

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import fi.selbenix.ads.Ad
import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight
import fi.selbenix.maggio.library.standalone.R
import java.io.File
import java.net.URL
import java.util.UUID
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
        // The theme goes on before setup() runs onCreate, where AppCompatActivity checks its
        // theme.
        controller.get().setTheme(R.style.Theme_Maggio_Reader)
        val activity = controller.setup().get()
        // getPageCount reads this var on each call, so setting it later changes the count that
        // reloadData sees.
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
        // Setup and the move to page 4 fire events of their own, so only the reload's events are
        // kept for the assertion.
        events.clear()

        pages = 2
        adapter.reloadData()
        shadowOf(Looper.getMainLooper()).idle()

        // With five pages and page 4 current, shrinking to two leaves page 1 as the last one: page
        // 4 must go out once and page 1 come in once, with nothing reported for pages in between.
        assertEquals(listOf("out 4", "in 1"), events)
    }

    @Test
    fun anAdStaysAfterItsPageWhenAnOriginPageGoesInOrOutBeforeIt() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Maggio_Reader)
        val activity = controller.setup().get()
        var flight: SlotAdFlight? = SlotAdFlight(Ad(UUID.randomUUID(), "a", URL("http://a"), File("a")), "s")
        val names = mutableListOf("p0", "p1")
        val wrapper = AdDisplayingDataSource(SwiperSlotAdViewPolicy(object : SwiperSlotAdProvider {
            // Returns the pending flight and clears it, so only the first call gets an ad and
            // every later call gets null.
            override fun nextFlight() = flight.also { flight = null }
            override fun viewForAdFlight(adFlight: SlotAdFlight) = AdView(activity)
        }))
        wrapper.originDataSource = object : Swiper.DataSource {
            override fun setListener(listener: Swiper.DataSource.Listener?) {}
            override fun getPageCount() = names.size
            override fun getContentForPage(page: Int, context: Context) = View(context).apply { tag = names[page] }
            override fun onDidRemovePage(view: View, page: Int) {}
        }
        wrapper.swiper = SwiperView(activity, wrapper, wrapper).also { activity.setContentView(it) }
        shadowOf(Looper.getMainLooper()).idle()
        // Origin pages carry their name as tag; the AdView has no tag, so it shows as "ad".
        val shown = { (0 until wrapper.pageCount).map { wrapper.getContentForPage(it, activity)?.tag ?: "ad" } }
        // Two origin pages with one flight give three pages, with the ad right after p0.
        assertEquals(listOf("p0", "ad", "p1"), shown())

        names.add(0, "new")
        // names changes first because the wrapper reads the origin source while it shifts its
        // pages.
        wrapper.insertPage(0)
        assertEquals(listOf("new", "p0", "ad", "p1"), shown())
        names.removeAt(0)
        wrapper.removePage(0)
        assertEquals(listOf("p0", "ad", "p1"), shown())
    }
}
