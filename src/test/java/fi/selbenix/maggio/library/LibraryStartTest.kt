package fi.selbenix.maggio.library

import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * J1: the app starts. Its launcher activity brings the app to the foreground, which fetches the
 * appconfig and its asset pack from the distribution service (a local server here) and builds the
 * app from them; the activity then drops its launch overlay and shows the tabs that the appconfig
 * configures.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class LibraryStartTest {
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        base = "http://${server.address.hostString}:${server.address.port}"
        // The asset pack's files by their path, anything else gets the appconfig.
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = if (path.startsWith("/assetpack/")) {
                javaClass.getResource(path.removePrefix("/"))!!.readBytes()
            } else {
                javaClass.getResource("start-appconfig.json")!!.readText().replace("http://server", base).toByteArray()
            }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun theLauncherActivityShowsTheTabsOfTheServedAppconfig() {
        val app = RuntimeEnvironment.getApplication() as LibraryApplication
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base)
            .commit()
        // What the system does as the process starts: the manifest's startup provider attaches the
        // process lifecycle, whose start brings the app to the foreground.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")

        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LibraryActivity::class.java, launchIntent).setup().get()
        val tabBar = activity.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)!!
        val launchOverlay = activity.findViewById<View>(R.id.launch_overlay)!!
        val deadline = System.currentTimeMillis() + 15_000
        while ((tabBar.menu.size() == 0 || launchOverlay.visibility != View.GONE) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        assertEquals(listOf("Uutiset", "Urheilu"), (0 until tabBar.menu.size()).map { tabBar.menu.getItem(it).title.toString() })
        // The launch overlay (the splash) is gone once the consent and welcome steps are through.
        assertEquals(View.GONE, launchOverlay.visibility)
        // Each tab's icon is the asset pack's image of its name.
        (0 until tabBar.menu.size()).forEach { assertTrue(tabBar.menu.getItem(it).icon is BitmapDrawable) }
    }
}
