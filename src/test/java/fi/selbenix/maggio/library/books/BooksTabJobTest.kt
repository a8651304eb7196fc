package fi.selbenix.maggio.library.books

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.sun.net.httpserver.HttpServer
import fi.selbenix.Richie
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.maggio.library.Provider
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * J9: a books tab of the host shows the library's featured composition, which the books library downloads
 * from the URLs of the books config on the distribution service, and a book's details from its metadata.
 *
 * The SDK (Richie) starts once per process and the Providers take their first value only, so this class
 * runs in a Robolectric sandbox of its own (the extra instrumented package names no class; it only keeps
 * the sandbox apart from the other tests' app starts).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["fi.selbenix.booksjobtest"])
class BooksTabJobTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val requests = mutableListOf<String>()

    @After
    fun stopServer() = server.stop(0)

    private fun serve(files: Map<String, String>) {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(requests) { requests += path }
            val bytes = files[path]?.toByteArray()
            exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
        server.start()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves on too, so the views get their layout frames.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no $what in time (requests: $requests)")
    }

    @Test
    fun theBooksTabShowsTheFeaturedBooksAndABooksDetails() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val base = "http://${server.address.hostString}:${server.address.port}"
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base).commit()
        serve(mapOf(
            "/sdk/${context.packageName}/appconfig.json" to """{"ads_identifier":"ads-1",
                "composition_prefix_url":"$base/compositions","book_prefix_url":"$base/books",
                "app_content_compositions":["front"]}""",
            "/compositions/front.json" to """{"data":{
                "book_lists":[{"name":"featured","display_name":"Featured","books":["ebook-1","audio-1"]}],
                "compositions":[{"name":"front","members":[{"style":"horizontal","title":"Featured","book_list_name":"featured"}]}],
                "books":{"ebook-1":{"title":"Winter tales","guid":"ebook-1","cover_width":300,"cover_height":450,"has_epub":true},
                         "audio-1":{"title":"Summer voices","guid":"audio-1","cover_width":300,"cover_height":300,"has_audio":true}},
                "podcast_series":{},"podcast_episodes":{}}}""",
            "/books/metadata" to """{"data":{"books":[{"title":"Winter tales","guid":"ebook-1","cover_width":300,
                "cover_height":450,"has_epub":true,"description":"Stories of the cold season"}],
                "albums":[],"playlists":[],"podcast_episodes":[],"not_found":[]}}""",
        ))

        // The app's start: the SDK with the app's id, then the books library over the books token provider;
        // StandaloneApp.configureBooks hands the controller to the host's tabs through Provider.
        Richie.start(context.packageName, context)
        var controller: BookLibraryController? = null
        Richie.books(BooksTokenProvider(null)) { controller = it }
        Provider.bookLibraryController.set(waitFor("book library controller") { controller })

        // The tab that the host's page adapter makes for a "books" tab with books_tabs ["front_page"].
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = BooksContainerFragment.create(listOf("front_page"), 0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()

        waitFor("featured books") {
            texts(activity.window.decorView).takeIf { "Winter tales" in it && "Summer voices" in it }
        }
        assertTrue("/compositions/front.json" in requests)

        // A tap on a book opens its details in the tab, from the book's metadata.
        generateSequence(find(activity.window.decorView, "Winter tales")) { it.parent as? View }
            .first { it.hasOnClickListeners() }
            .performClick()
        waitFor("the book's details") { texts(activity.window.decorView).takeIf { "Stories of the cold season" in it } }

        // The reading list needs a signed-in user: without one, its button asks to sign in.
        activity.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiDetailSecondaryReadingListButton)!!.performClick()
        assertEquals("Sign in to use the reading list", ShadowToast.getTextOfLatestToast())
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
