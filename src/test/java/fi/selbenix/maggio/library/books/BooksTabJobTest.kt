package fi.selbenix.maggio.library.books

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import fi.selbenix.Richie
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider
import fi.selbenix.booklibraryui.binding.DefaultColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.CompositionFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.online
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * J9: a books tab of the host shows the library's compositions, which the books library downloads
 * from the URLs of the books config on the distribution service, a book's details from its metadata,
 * and the library's search, ratings, recommendations and categories.
 *
 * The SDK (Richie) starts once per process and the Providers take their first value only, so each
 * test runs in a Robolectric sandbox of its own (the extra instrumented package names no class; it
 * only keeps the sandbox apart from the other tests' app starts).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BooksTabJobTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base = "http://${server.address.hostString}:${server.address.port}"
    private val requests = mutableListOf<String>()
    private lateinit var activity: AppCompatActivity
    private var openedTab = false

    @After
    fun stopServer() {
        if (openedTab) server.stop(0)
    }

    private val winter = """{"title":"Winter tales","guid":"ebook-1","cover_width":300,"cover_height":450,"has_epub":true}"""
    private val summer = """{"title":"Summer voices","guid":"audio-1","cover_width":300,"cover_height":300,"has_audio":true}"""
    private val books = """"ebook-1":$winter,"audio-1":$summer"""

    /** A composition [name] of one horizontal list of both books; [member] adds to the list's member. */
    private fun composition(name: String, member: String = "") = """{"data":{
        "book_lists":[{"name":"featured","display_name":"Featured","books":["ebook-1","audio-1"]}],
        "compositions":[{"name":"$name","members":[{"style":"horizontal","title":"Featured","book_list_name":"featured"$member}]}],
        "books":{$books},"podcast_series":{},"podcast_episodes":{}}}"""

    /**
     * The app's start against a local distribution service: the SDK with the app's id, then the books
     * library over the books token provider (StandaloneApp.configureBooks hands the controller to the
     * host's tabs through Provider), and the books [tab] that the host's page adapter makes. The books
     * config gets [config] too; the server answers [files] beside it.
     */
    private fun openBooksTab(
        config: String = "",
        files: Map<String, String> = emptyMap(),
        tab: Fragment = BooksContainerFragment.create(listOf("front_page"), 0),
    ) {
        val context = RuntimeEnvironment.getApplication()
        online()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base).commit()
        val all = files + mapOf(
            "/sdk/${context.packageName}/appconfig.json" to """{"ads_identifier":"ads-1",
                "composition_prefix_url":"$base/compositions","book_prefix_url":"$base/books",
                "app_content_compositions":["front"]$config}""",
            "/compositions/front.json" to (files["/compositions/front.json"] ?: composition("front")),
        )
        server.createContext("/") { exchange ->
            synchronized(requests) { requests += exchange.requestURI.toString() }
            val bytes = all[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
        server.start()
        openedTab = true

        Richie.start(context.packageName, context)
        var controller: BookLibraryController? = null
        Richie.books(BooksTokenProvider(null)) { controller = it }
        Provider.bookLibraryController.set(waitFor("book library controller") { controller })

        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    }

    /** The device's network has internet, which the books library checks before it downloads. */

    private fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitForTexts(vararg wanted: String) =
        waitFor(wanted.joinToString()) { texts().takeIf { shown -> wanted.all { it in shown } } }

    private fun <T> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves on too, so the views get their layout frames.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no $what in time (requests: $requests, texts: ${texts()})")
    }

    private fun tap(text: String) =
        generateSequence(find(activity.window.decorView, text)) { it.parent as? View }
            .first { it.hasOnClickListeners() }
            .performClick()

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest"])
    fun theBooksTabShowsTheFeaturedBooksAndABooksDetails() {
        openBooksTab(files = mapOf(
            "/books/metadata" to """{"data":{"books":[{"title":"Winter tales","guid":"ebook-1","cover_width":300,
                "cover_height":450,"has_epub":true,"description":"Stories of the cold season"}],
                "albums":[],"playlists":[],"podcast_episodes":[],"not_found":[]}}""",
        ))
        waitForTexts("Winter tales", "Summer voices")
        assertTrue("/compositions/front.json" in requests)

        // A tap on a book opens its details in the tab, from the book's metadata.
        tap("Winter tales")
        waitForTexts("Stories of the cold season")
        // The secondary buttons: each label below its round oval, not in it.
        for ((label, id) in listOf("Download" to R.id.booklibraryuiDetailSecondaryDownloadButtonBackground,
                "Add to reading list" to R.id.booklibraryuiDetailSecondaryReadingListButtonBackground)) {
            val oval = activity.findViewById<View>(id)!!
            assertTrue(label, top(find(activity.window.decorView, label)!!) >= top(oval) + oval.height)
            assertEquals(label, oval.width, oval.height)
        }

        // The reading list needs a signed-in user: without one, its button asks to sign in.
        activity.findViewById<View>(R.id.booklibraryuiDetailSecondaryReadingListButton)!!.performClick()
        assertEquals("Sign in to use the reading list", ShadowToast.getTextOfLatestToast())
        // Another page over the details makes their view again; its button still asks.
        val details = FragmentManager.findFragment<BookDetailsFragment>(activity.findViewById<View>(R.id.booklibraryuiDetailSecondaryReadingListButton)!!)
        details.parentFragmentManager.beginTransaction().detach(details).commitNow()
        details.parentFragmentManager.beginTransaction().attach(details).commitNow()
        waitForTexts("Add to reading list")
        ShadowToast.reset()
        activity.findViewById<View>(R.id.booklibraryuiDetailSecondaryReadingListButton)!!.performClick()
        assertEquals("Sign in to use the reading list", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.offlinestart"])
    fun aStartWithoutNetworkOrStoredConfigGetsTheBooksOnceOnline() {
        // Before the device is online the SDK gets no config, so its first call answers nothing.
        val context = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base).commit()
        Richie.start(context.packageName, context)
        val answers = mutableListOf<Any?>()
        Richie.ads { answers += it }
        waitFor("the offline answer") { answers.takeIf { it.isNotEmpty() } }
        assertEquals(listOf(null), answers)

        // Online, the books tab downloads the config after all.
        openBooksTab()
        waitForTexts("Winter tales", "Summer voices")
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.search"])
    fun theFeaturedSearchButtonSearchesTheBooksAndShowsTheResults() {
        openBooksTab(
            config = ""","books_search":{"url":"$base/search","search_term_parameter":"q","filter_parameter":"filter",
                "minimum_query_length":3,"default_parameters":{"lang":"fi"}}""",
            files = mapOf("/search" to """{"data":{"books":{"ebook-2":{"title":"Autumn roads","guid":"ebook-2",
                "cover_width":300,"cover_height":450,"has_epub":true}},"albums":{},"playlists":{},
                "podcast_episodes":{},"order":["ebook-2"]}}"""),
        )
        waitForTexts("Winter tales")
        activity.findViewById<View>(R.id.booklibraryui_search_button)!!.performClick()
        waitFor("the search view") { activity.findViewById<SearchView>(R.id.fragmentSearchSearchView) }
            .setQuery("roads", true)

        waitForTexts("Autumn roads")
        assertTrue(requests.toString(), requests.any { it.startsWith("/search?lang=fi&q=roads&filter=kind") })
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.ratings"])
    fun theFeaturedBooksShowTheirRatingsSummary() {
        openBooksTab(
            config = ""","ratings_prefix_url":"$base/ratings"""",
            files = mapOf("/ratings/summaries" to """{"summaries":{"ebook-1":{"count":4,"mean":3.5}}}"""),
        )
        waitForTexts("Winter tales", "3.5")
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.recommendations"])
    fun aCompositionShowsTheBooksThatTheRecommendationsServiceRecommends() {
        openBooksTab(
            config = ""","product_recommendations_url":"$base/recommendations"""",
            files = mapOf(
                "/compositions/front.json" to composition("front", ""","product_recommendations":"{\"item\":\"ebook-1\"}""""),
                "/recommendations" to """{"results":[{"title":"Readers also liked","recommendations":["audio-1"]}]}""",
            ),
        )
        waitForTexts("Readers also liked")
        assertTrue(requests.toString(), "/recommendations" in requests)
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.library"])
    fun theLibrarysFiltersSwitchItsList() {
        // The user's reading list, as the app keeps it on the device, holds two e-books and an audiobook.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_reading_list", 0).edit()
            .putStringSet("reading_list_guids", setOf("ebook-1", "audio-1", "a-ebook-2")).commit()
        // The first row is a rated e-book, which the Audiobooks filter leaves out: its row then shows an audiobook.
        val autumn = """{"title":"Autumn roads","guid":"a-ebook-2","cover_width":300,"cover_height":450,"has_epub":true}"""
        openBooksTab(
            config = ""","ratings_prefix_url":"$base/ratings"""",
            files = mapOf("/books/metadata" to """{"data":{"books":[$winter,$summer,$autumn],
                "albums":[],"playlists":[],"podcast_episodes":[],"not_found":[]}}""",
                "/ratings/summaries" to """{"summaries":{"a-ebook-2":{"count":4,"mean":3.5}}}"""),
            tab = BooksSingleContainerFragment.create(BooksTab(BooksTab.Type.UserLibrary, null, null, null), 0),
        )
        waitForTexts("Winter tales", "Summer voices", "Autumn roads", "3.5")

        tap("Audiobooks")
        // A book without a rating shows none (its row's label and star go with the rating container), also after
        // the filter switches back to All.
        waitFor("the audiobooks alone") { texts().takeIf { "Summer voices" in it && "Winter tales" !in it } }
        assertFalse(texts().contains("3.5"))
        tap("All")
        waitForTexts("Winter tales", "Summer voices", "Autumn roads")
        val winterRow = row("Winter tales")
        assertEquals(listOf("3.5"), texts(row("Autumn roads")).filter { it == "3.5" })
        assertEquals(listOf("3.5"), texts().filter { it == "3.5" })
        assertFalse(texts(winterRow).contains("3.5"))
        // Each row shows its cover with the title below it.
        val winterRowBinding = DataBindingUtil.getBinding<BooklibraryuiBookListItemBinding>(winterRow)!!
        assertTrue(winterRowBinding.bookListItemCover.height > 0)
        assertTrue(top(winterRowBinding.bookListItemTitle) >= top(winterRowBinding.bookListItemCover) + winterRowBinding.bookListItemCover.height)

        // The Edit button says so from the start; a tap on it enters edit mode, where a tap selects a book and its
        // cover is marked with the selection overlay.
        tap("Edit")
        waitForTexts("Done", "Select all")
        tap("Autumn roads")
        val selected = waitFor("the selected overlay") {
            DataBindingUtil.getBinding<BooklibraryuiBookListItemBinding>(row("Autumn roads"))
                ?.takeIf { it.booklibraryuiBookListItemCoverSelectedOverlay.isShown && !it.root.isLayoutRequested }
        }
        val (overlay, cover) = selected.booklibraryuiBookListItemCoverSelectedOverlay to selected.bookListItemCover
        assertEquals(listOf(left(cover), top(cover), cover.width, cover.height), listOf(left(overlay), top(overlay), overlay.width, overlay.height))
        val summerOverlay = DataBindingUtil.getBinding<BooklibraryuiBookListItemBinding>(row("Summer voices"))!!.booklibraryuiBookListItemCoverSelectedOverlay
        assertFalse(summerOverlay.isShown)
    }

    /** The list row (the RecyclerView's child) that shows [text]. */
    private fun row(text: String): View =
        generateSequence(find(activity.window.decorView, text)) { it.parent as? View }.first { it.parent is RecyclerView }

    private fun left(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]
    private fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    @Test
    @Config(application = LibraryApplication::class, instrumentedPackages = ["fi.selbenix.booksjobtest.readinglist"])
    fun aSignedInUserAddsABookToTheReadingListRemovesItAndRatesTheBook(): Unit = RunningApp("""{"analytics_configuration":{},"books":{},
        "oauth2":{"flow":{"type":"pkce"},"client_id":"app","scope":"openid","authorization_url":"BASE/authorize","token_url":"BASE/token"},
        "entitlements_url":"BASE/entitlements","ads_identifier":"ads-1","composition_prefix_url":"BASE/compositions",
        "book_prefix_url":"BASE/books","app_content_compositions":["front"],"ratings_prefix_url":"BASE/ratings",
        "tabs_configuration":[{"identifier":"books","name":"Books","books_tab":{"type":"composition","content_name":"front"}}]}""").use { app ->
        val jwt = listOf("""{"alg":"none"}""", """{"sub":"reader-1","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"
        online()
        app.serve("/dist/ads/") { 404 to "" }
        app.serve("/token") { 200 to """{"access_token":"access-1","id_token":"$jwt","refresh_token":"refresh-1","expires_in":3600}""" }
        app.serve("/entitlements") { 200 to """{"token":"$jwt"}""" }
        app.serve("/compositions/front.json") { 200 to composition("front") }
        app.serve("/books/metadata") { 200 to """{"data":{"books":[$winter],"albums":[],"playlists":[],"podcast_episodes":[],"not_found":[]}}""" }
        val ratings = mutableListOf<String>()
        app.serve("/ratings/") { exchange ->
            synchronized(ratings) { ratings += "${exchange.requestMethod} ${exchange.requestURI.path} ${exchange.requestBody.readBytes().decodeToString()}" }
            if (exchange.requestMethod == "POST") 200 to "{}" else 404 to ""
        }
        val controller = app.launch()
        activity = controller.get()
        // The user signs in through the app's OAuth2 login; the entitlements then give the books token.
        (Provider.navigationCoordinator.value as NavigationCoordinator).showModalSignInView(emptyMap())
        val authorization = waitFor("the browser") { shadowOf(activity).nextStartedActivity }.data!!
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(authorization.getQueryParameter("redirect_uri"))
            .buildUpon().appendQueryParameter("code", "code-1").build()))
        waitFor("the entitlements token") { Provider.static.userProfile.tokenAuthorization }

        waitForTexts("Winter tales")
        tap("Winter tales")
        waitForTexts("Add to reading list")
        val button = activity.findViewById<View>(R.id.booklibraryuiDetailSecondaryReadingListButton)!!
        button.performClick()
        waitForTexts("In reading list")
        // Removing asks first.
        button.performClick()
        waitFor("the confirmation") { ShadowDialog.getLatestDialog() as AlertDialog? }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForTexts("Add to reading list")

        // The user rates the book: four stars go to the ratings service.
        waitFor("the rate button") { shown(R.id.booklibraryuiDetailSecondaryRateButton)?.takeIf { it.hasOnClickListeners() } }.performClick()
        val rate = waitFor("the rating dialog") { ShadowDialog.getLatestDialog() as? android.app.AlertDialog }
        val stars = rate.findViewById<RatingBar>(R.id.booklibraryuiRateBookRating)!!
        // The dialog's heading above the stars.
        assertEquals("Rate", ((stars.parent as ViewGroup).getChildAt(0) as TextView).text.toString())
        stars.rating = 4f
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the rating sent") { synchronized(ratings) { ratings.firstOrNull { it.startsWith("POST") } } }
            .let { assertEquals("""POST /ratings/ebook-1 {"rating":4}""", it) }
    }

    @Test
    @Config(application = LibraryApplication::class, instrumentedPackages = ["fi.selbenix.booksjobtest.browse"])
    fun aSignedOutUsersBrowseTabListsTheCategoriesWithRatingsAndRecommendationsAndSearches(): Unit = RunningApp("""{"analytics_configuration":{},"books":{},
        "tabs_configuration":[{"identifier":"books","name":"Books","books_tab":{"type":"browse"}}],
        "ads_identifier":"ads-1","composition_prefix_url":"BASE/compositions","book_prefix_url":"BASE/books",
        "app_content_compositions":["front"],"ratings_prefix_url":"BASE/ratings","product_recommendations_url":"BASE/recommendations",
        "books_search":{"url":"BASE/search","search_term_parameter":"q","filter_parameter":"filter","minimum_query_length":3,"default_parameters":{}}}""").use { app ->
        val files = mapOf(
            "/compositions/front.json" to composition("front"),
            "/compositions/_categories.json" to """{"data":{"book_lists":[{"name":"fiction","display_name":"Fiction","books":["ebook-1"]},
                {"name":"poetry","display_name":"Poetry","books":["audio-1"]}],
                "compositions":[{"name":"_categories","members":[{"style":"horizontal","book_list_name":"fiction"},
                {"style":"horizontal","book_list_name":"poetry"}]}],
                "books":{$books},"podcast_series":{},"podcast_episodes":{}}}""",
            // The category's list is of the product recommendations for a book; the recommended one has a rating summary.
            "/compositions/_fiction.json" to composition("_fiction", ""","product_recommendations":"{\"item\":\"ebook-1\"}""""),
            "/ratings/summaries" to """{"summaries":{"audio-1":{"count":4,"mean":3.5}}}""",
            "/recommendations" to """{"results":[{"title":"Readers also liked","recommendations":["audio-1"]}]}""",
            "/search" to """{"data":{"books":{"ebook-2":{"title":"Autumn roads","guid":"ebook-2","cover_width":300,"cover_height":450,
                "has_epub":true}},"albums":{},"playlists":{},"podcast_episodes":{},"order":["ebook-2"]}}""",
        )
        online()
        app.serve("/dist/ads/") { 404 to "" }
        listOf("/compositions/", "/ratings/", "/recommendations", "/search").forEach { path ->
            app.serve(path) { exchange ->
                synchronized(requests) { requests += exchange.requestURI.toString() }
                files[exchange.requestURI.path]?.let { 200 to it } ?: (404 to "")
            }
        }
        activity = app.launch().get()

        // Signed out, with a ratings config: the categories, the rating summaries and the product recommendations
        // load without waiting on a sign-in.
        waitForTexts("Fiction", "Poetry")
        // Each category is a row of its own height: the second one shows below the first, not a list's height further.
        val category = row("Fiction")
        assertTrue("a category row as tall as its list", category.height in 1 until (category.parent as View).height / 2)
        tap("Fiction")
        waitForTexts("Readers also liked", "Summer voices")
        waitFor("the rating summary") { texts().firstOrNull { it.matches(Regex("3[.,]5")) } }
        // A book's details over the tab: the system back closes them, as their own Back does, and the app stays.
        fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        fun details() = fragments(activity.supportFragmentManager).filterIsInstance<BookDetailsFragment>().singleOrNull()
        tap("Summer voices")
        waitFor("the book's details") { details()?.view }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the category under the details") { texts().takeIf { details() == null && "Readers also liked" in it } }
        assertFalse(activity.isFinishing)

        // The category's search button opens the library's search; a query lists its results.
        waitFor("the search button") { shown(R.id.booklibraryui_action_bar_right_button)?.takeIf { it.hasOnClickListeners() } }.performClick()
        waitFor("the search view") { shown(R.id.fragmentSearchSearchView) as SearchView? }.setQuery("roads", true)
        waitForTexts("Autumn roads")
        assertTrue(requests.toString(), requests.any { it.startsWith("/search?q=roads") })
        // The search page is opaque: the category's list does not show through under the results.
        val search = fragments(activity.supportFragmentManager).filterIsInstance<SearchFragment>().single().requireView()
        assertEquals(PixelFormat.OPAQUE, search.background?.opacity)
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.remade"])
    fun aFeaturedViewMadeAgainWhileItsCompositionLoadsShowsTheBooks() {
        // The composition answers only after the tab's view is made again, as when another page covers it meanwhile.
        val answer = CountDownLatch(1)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/compositions/front.json") { exchange ->
            synchronized(requests) { requests += exchange.requestURI.toString() }
            answer.await(20, TimeUnit.SECONDS)
            val bytes = composition("front").toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        openBooksTab()
        fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val featured = waitFor("the featured view") { fragments(activity.supportFragmentManager).filterIsInstance<CompositionFragment>().singleOrNull()?.takeIf { it.view != null } }
        waitFor("the composition's request") { synchronized(requests) { requests.firstOrNull { it == "/compositions/front.json" } } }
        featured.parentFragmentManager.beginTransaction().detach(featured).commitNow()
        featured.parentFragmentManager.beginTransaction().attach(featured).commitNow()
        answer.countDown()
        waitForTexts("Winter tales", "Summer voices")
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.booksjobtest.colors"])
    fun aColorTheHostSetsAfterTheBooksTabShowsRepaintsIt() {
        openBooksTab()
        waitForTexts("Winter tales")
        val featured = shown(R.id.booklibraryuiCompositionView)!!.parent as View
        ColorProvider.setProvider(object : DataBindingValueProvider.Colors by DefaultColorProvider(activity.resources) {
            override fun getMainBackgroundColor(): Int = Color.RED
        })
        try {
            waitFor("the host's background") { (featured.background as? ColorDrawable)?.color?.takeIf { it == Color.RED } }
        } finally {
            ColorProvider.setProvider(null)
        }
    }

    /** The shown view of [id]. */
    private fun shown(id: Int, view: View = activity.window.decorView): View? = when {
        !view.isShown -> null
        view.id == id -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(id, view.getChildAt(it)) }
        else -> null
    }
}
