package fi.selbenix.maggio.library.ui.editions

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.editions.reader.editions.EditionsReaderActivity
import fi.selbenix.editions.reader.editions.ReadingProgressStore
import fi.selbenix.editions.reader.rendering.NativeRendererStandIn
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.login.oauth2.OAuth2EncryptedAccess
import fi.selbenix.maggio.library.login.oauth2.OAuth2Token
import fi.selbenix.maggio.library.login.oauth2.OAuth2TokenType
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.editions.bookmarks.EditionBookmarksFragment
import fi.selbenix.maggio.library.waitFor
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.ui.editions.product.EditionsProductFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

/**
 * J8: the signed-in user's edition bookmarks (the bookmarks list of the user's lists) open the edition in the reader
 * at the bookmarked page: from the bookmarks tab, and from the tap on a bookmark push. The reader's open of the edition
 * counts for the review prompt's editions_issues_read. J6: the product tabs beside it list a product's editions by
 * month, download and open them, and tell a user without the product's entitlement so.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the SDK that an earlier app test started (with its appconfig) stays started in a shared one.
@Config(application = LibraryApplication::class, shadows = [NativeRendererStandIn.Managers::class],
    instrumentedPackages = ["fi.selbenix.editionbookmarksjobtest"])
class EditionBookmarksJobTest {
    private val context = RuntimeEnvironment.getApplication()
    private val backend = EditionsBackend(context, context.cacheDir).apply { serve() }
    private val app = RunningApp(
        """{"analytics_configuration": {}, "entitlements_url": "BASE/entitlements",
            "oauth2": {"flow": {"type": "pkce"}, "client_id": "app", "scope": "openid", "authorization_url": "BASE/a", "token_url": "BASE/t"},
            "bookshelf_list": {"base_url": "BASE/lists", "list_ids": {"editions-bookmarks": "bm"}},
            "enable_editions_sdk": true, "ads_identifier": "app", "editions_orgs": ["daily"],
            "editions_issue_metadata_url": "${backend.base}/info", "editions_issue_list_url_template": "${backend.base}/catalogs/{{org}}.json",
            "tabs_configuration": [{"identifier": "daily", "name": "Daily", "product_tags": ["daily"]},
                {"identifier": "sunday", "name": "Sunday", "product_tags": ["daily/sunday"]}],
            "review_prompt": {"app_launches": {"times": 9, "period_days": 7}, "minimum_days_between_prompts": 30, "editions_issues_read": 1,
                "texts": {"title": "Rate us", "message": "Like it?", "yes": "Yes", "no": "Later"}}}"""
    ).apply {
        // A user who signed in earlier: the app keeps the ID token, for which the entitlements endpoint gives the user's token.
        val idToken = listOf("{}", """{"sub":"u","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
            .joinToString(".", postfix = ".s") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
        OAuth2EncryptedAccess<OAuth2TokenType.Id>(context.getSharedPreferences("oauth2.id", Context.MODE_PRIVATE)).write(OAuth2Token(idToken))
        serve("/entitlements") { 200 to """{"token": "${backend.userToken}"}""" }
        serve("/lists") {
            200 to """{"data":{"bm":[{"id":"${backend.monday}:2","properties":{"page_number":2,"issue_id":"${backend.monday}","issue_title":"daily 4.3."}}]}}"""
        }
    }

    @After
    fun stop() {
        app.close()
        backend.stop()
    }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The Monday edition is downloaded and opens in the reader at its second page. */
    private fun opensAtPage2(): Intent {
        val reader = waitFor("the reader") { shadowOf(context).nextStartedActivity?.takeIf { it.component?.className == EditionsReaderActivity::class.java.name } }
        assertEquals(1, ReadingProgressStore(context).currentPageIndex(backend.monday))
        return reader
    }

    @Test
    fun aBookmarkInTheBookmarksTabOpensItsPage() {
        val activity = app.launch().get()
        activity.showTab(2)
        val grid = waitFor("the bookmark in the tab") {
            fragments(activity.supportFragmentManager).filterIsInstance<EditionBookmarksFragment>().singleOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.childCount == 2 }
        }
        assertEquals("daily 4.3.", grid.getChildAt(1).findViewById<TextView>(R.id.m_name)!!.text.toString())
        // The header shows its text alone: the unloaded-section indicator is the product page's.
        assertFalse(grid.getChildAt(0).findViewById<View>(R.id.m_section_indicator)!!.isShown)
        // In edit mode a tap marks the bookmark selected; Done leaves the mode, and a tap opens it again.
        val toolbar = grid.rootView.findViewById<View>(R.id.m_delete_items_toolbar)!!
        toolbar.findViewById<View>(R.id.m_toolbar_delete_items_button)!!.performClick()
        grid.getChildAt(1).performClick()
        val selected = waitFor("the selected bookmark") {
            grid.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { !grid.isLayoutRequested
                && it.findViewById<View>(R.id.m_selected_issue_overlay)!!.isShown && it.findViewById<View>(R.id.m_image)!!.width > 0 }
        }
        assertShownOverCover(selected, R.id.m_selected_issue_overlay, R.id.m_image)
        toolbar.findViewById<View>(R.id.m_toolbar_delete_items_done_button)!!.performClick()
        grid.getChildAt(1).performClick()
        val reader = opensAtPage2()

        // The edition read counts for the review prompt, which asks after one: the library's next start shows it.
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        Robolectric.buildActivity(EditionsReaderActivity::class.java, reader).setup()
        waitFor("the counted edition") { Provider.async!!.reviewPromptManager!!.tracker.issuesRead.takeIf { it == 1 } }
        app.launch()
        waitFor("the review prompt") { ShadowDialog.getShownDialogs().singleOrNull() }
    }

    @Test
    fun aBookmarkPushOfANewEditionOpensItsPage() {
        // The app has the catalog of before the Monday edition; the push comes with that edition.
        backend.editions = backend.editions.drop(1)
        app.launch()
        waitFor("the catalog") { backend.requests.firstOrNull { it.startsWith("/catalogs/") } }
        backend.editions = listOf(backend.monday to "daily") + backend.editions
        val registered = context.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT"), 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(registered) as Class<out Service>).create().get() as FirebaseMessagingService
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf("body" to "Page 2", "task_id" to "t1",
            EditionOpeningInfo.KEY_ISSUE_GUID to "${backend.monday}", EditionOpeningInfo.KEY_ISSUE_PAGE to "2")).build())
        val notification = waitFor("the notification") { shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull() }
        app.launch(shadowOf(notification.contentIntent).savedIntent)
        opensAtPage2()
    }

    /** Shows the tab at [position] of the app's tabs (Daily, Sunday, then the bookmarks that the app adds). */
    private fun LibraryActivity.showTab(position: Int) = waitFor("the tab $position") {
        findViewById<ViewPager>(R.id.m_viewpager)?.takeIf { (it.adapter?.count ?: 0) > position }
            ?.apply { setCurrentItem(position, false) }?.takeIf { it.currentItem == position }
    }

    /** The grid of the product tab at [position], once it holds at least [cells] cells. */
    private fun LibraryActivity.productGrid(position: Int, cells: Int) = waitFor("the product tab $position") {
        fragments(supportFragmentManager).filterIsInstance<EditionsProductFragment>().firstOrNull { it.position == position }?.view
            ?.findViewById<RecyclerView>(R.id.m_recycler_grid)?.takeIf { (it.adapter?.itemCount ?: 0) >= cells }
    }

    /** The text view [id] of the cell at [index] of [grid], scrolled to. */
    private fun cellText(grid: RecyclerView, index: Int, id: Int) = waitFor("the cell $index") {
        grid.scrollToPosition(index)
        grid.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<TextView>(id)
    }

    private fun opensTheReader() =
        waitFor("the reader") { shadowOf(context).nextStartedActivity?.takeIf { it.component?.className == EditionsReaderActivity::class.java.name } }

    @Test
    fun aProductTabListsItsEditionsByMonthAndItsLatestOpensAgainOnceRead() {
        // Eight daily editions in March (more than five a month are listed by month), their dates with their offset; no Sunday edition.
        backend.editions = backend.editions.take(1) + (1..7).map { UUID.fromString("6f1b2c3d-0000-4000-8000-0000000000b$it") to "daily" }
        val activity = app.launch().get()
        activity.showTab(0)
        val grid = activity.productGrid(0, 2)
        // Unscrolled, the latest edition's cover, title and button show in the list, and the first cell of the grid below them.
        val latest = waitFor("the latest cell laid out") { grid.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { !grid.isLayoutRequested } }
        for (id in listOf(R.id.latest_edition_cover, R.id.latest_edition_title, R.id.latest_edition_download_read_button)) {
            val view = latest.findViewById<View>(id)!!
            val at = Rect().also { view.getDrawingRect(it); grid.offsetDescendantRectToMyCoords(view, it) }
            assertTrue("${activity.resources.getResourceEntryName(id)} at $at in a list ${grid.height} high", at.height() > 0 && at.top >= 0 && at.bottom <= grid.height)
        }
        assertTrue("the grid's first cell shows", (grid.findViewHolderForAdapterPosition(2)?.itemView?.top ?: grid.height) < grid.height)
        val march = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(GregorianCalendar(2024, Calendar.MARCH, 1).time)
        assertEquals(march, cellText(grid, 1, R.id.m_section_title).text.toString())
        val button = cellText(grid, 0, R.id.latest_edition_download_read_button)
        assertEquals(activity.getString(R.string.ui_download_issue_button_title), button.text.toString())
        // While it downloads, its cover says so.
        backend.holdArchives = true
        button.performClick()
        waitFor("the download shown") { latest.findViewById<View>(R.id.issue_loading_progress)!!.takeIf { it.isShown && !grid.isLayoutRequested && latest.findViewById<View>(R.id.latest_edition_cover)!!.width > 0 } }
        assertShownOverCover(latest, R.id.issue_loading_progress, R.id.latest_edition_cover)
        backend.holdArchives = false
        opensTheReader()
        assertEquals(activity.getString(R.string.ui_read_issue_button_title), button.text.toString())
        // Read and closed, it opens again.
        button.performClick()
        opensTheReader()
        // A grid cell's download shows on its cover too.
        backend.holdArchives = true
        cellText(grid, 2, R.id.m_name)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val cell = waitFor("the cell's download shown") {
            grid.findViewHolderForAdapterPosition(2)?.itemView?.takeIf { it.findViewById<View>(R.id.m_issue_loading_progress)!!.isShown && !grid.isLayoutRequested && it.findViewById<View>(R.id.m_image)!!.width > 0 }
        }
        assertShownOverCover(cell, R.id.m_issue_loading_progress, R.id.m_image)
        backend.holdArchives = false
        opensTheReader()
        // The Sunday tab, without editions, says so.
        activity.showTab(1)
        val empty = waitFor("the empty Sunday tab") {
            fragments(activity.supportFragmentManager).firstOrNull { it is EditionsProductFragment && it.position == 1 }?.view
                ?.findViewById<TextView>(R.id.m_empty)?.takeIf { it.isShown }
        }
        assertEquals(activity.getString(R.string.ui_editions_empty), empty.text.toString())
    }

    @Test
    fun aProductTabsYearlySectionsShowTheirTitlesAndAnUnloadedOneLoadsOnATap() {
        // Daily editions in 2026, 2025 and 2024, a few a year (listed by year): the first two years load up front, 2024 on a tap.
        val editions = (1..4).map { UUID.fromString("6f1b2c3d-0000-4000-8000-0000000000c$it") }
        backend.editions = editions.map { it to "daily" }
        backend.publishedAt = { listOf("2026-03-05", "2026-03-04", "2025-03-04", "2024-03-04")[it] + "T06:00:00+02:00" }
        val activity = app.launch().get()
        activity.showTab(0)
        // The catalog fetched (each editions update builds the tab anew).
        waitFor("the catalog") { Provider.editionsStandalone.get()?.takeIf { it.updateFlow.replayCache.lastOrNull() == EditionsStandalone.UpdateState.UPDATED } }
        // The latest edition, then 2026 and its other edition, 2025 and its edition, and 2024.
        val grid = activity.productGrid(0, 6)
        assertEquals(listOf("2026", "2025", "2024"), listOf(1, 3, 5).map { cellText(grid, it, R.id.m_section_title).text.toString() })
        val header = waitFor("the 2024 header laid out") {
            grid.findViewHolderForAdapterPosition(5)?.itemView?.takeIf { !grid.isLayoutRequested } ?: null.also { grid.scrollToPosition(5) }
        }
        val indicator = header.findViewById<View>(R.id.m_section_indicator)!!
        assertTrue("indicator ${indicator.width}x${indicator.height}", indicator.isShown && indicator.width > 0 && indicator.height > 0)
        header.performClick()
        // Its edition shows, and its cover is asked for.
        assertEquals("daily 4.3.", cellText(grid, 6, R.id.m_name).text.toString())
        waitFor("the 2024 edition's cover asked") { backend.requests.firstOrNull { it.startsWith("/covers/${editions[3]}") } }
    }

    @Test
    fun anEditionOfAProductTheUserIsNotEntitledToSaysSo() {
        val activity = app.launch().get()
        activity.showTab(1)
        cellText(activity.productGrid(1, 1), 0, R.id.latest_edition_download_read_button).performClick()
        waitFor("the notice") { ShadowToast.getTextOfLatestToast()?.takeIf { it.endsWith("You have no access to this edition.") } }
        assertEquals(null, shadowOf(context).nextStartedActivity)
    }

    @Test
    fun leavingTheBookmarksTabWhileACoverIsLookedUpDoesNotCrash() {
        // A crash on the main thread reaches its uncaught exception handler, not the test.
        val crashes = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        val activity = app.launch().get()
        // The app may open at the tab last shown: from the first tab, the bookmarks tab is not made yet.
        activity.showTab(0)
        waitFor("no bookmarks tab") { fragments(activity.supportFragmentManager).none { it is EditionBookmarksFragment }.takeIf { it } }
        val standalone = waitFor("the catalog") {
            Provider.editionsStandalone.get()?.takeIf { it.updateFlow.replayCache.lastOrNull() == EditionsStandalone.UpdateState.UPDATED }
        }
        // A catalog read that takes its time: the bookmark's cover lookup waits behind it.
        fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val catalogLock = standalone.editions.editionProvider.field("editionsProvider").field("mutex") as Mutex
        runBlocking { catalogLock.lock() }
        activity.showTab(2)
        waitFor("the bookmark in the tab") {
            fragments(activity.supportFragmentManager).filterIsInstance<EditionBookmarksFragment>().singleOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.childCount == 2 }
        }
        activity.showTab(0)
        waitFor("the bookmarks tab gone") { fragments(activity.supportFragmentManager).none { it is EditionBookmarksFragment }.takeIf { it } }
        catalogLock.unlock()
        // A lookup asked after it comes back after it.
        var lookedUp = false
        standalone.editions.editionProvider.edition(backend.monday) { lookedUp = true }
        waitFor("the lookups") { lookedUp.takeIf { it } }
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
