/*
 * Each test runs a loopback HttpServer that serves the appconfig and asset pack from a mutable
 * path-to-body map, so a test can edit the appconfig before it opens the library. openLibrary
 * stores the server as the distribution-service endpoint, brings the app to the foreground, builds
 * LibraryActivity and waits for its controller. The waits both idle the main looper and sleep,
 * since the server answers on its own threads. Views are found by walking view trees with views
 * and touched with tap, and pages over the tabs are found by their fragment tags.
 */
package fi.selbenix.maggio.library.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.materialswitch.MaterialSwitch
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.webview.WebViewJavascriptInterface
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettings
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.tap
import fi.selbenix.maggio.library.views
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The shell's jobs in the running app: the appconfig (with its asset pack) comes from a local
 * distribution service, and LibraryActivity shows the web tab and the settings tab that it
 * configures (one tab group, so the tab bar shows), routes a link through the appconfig's link
 * parser to a page that covers the tab bar, and shows its alert; the settings' pages close with
 * the system back; a debug-mode link reaches DebugMode.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the providers that an earlier app test set (its link opener) stay set in a shared one.
@Config(application = LibraryApplication::class, instrumentedPackages = ["fi.selbenix.libraryshelltest"])
class LibraryShellTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Path to body; tests change "/" before openLibrary so the app fetches the edited appconfig.
     */
    private lateinit var files: MutableMap<String, String>

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which base reads back.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        base = "http://${server.address.hostString}:${server.address.port}"
        // The parser sends any URL containing /info to the info.html section asset and returns
        // null for every other URL.
        val linkParser = "function parse(url) { return url.indexOf('/info') >= 0 ? {result_type: 'section_asset', name: 'info.html'} : null; }"
        // The manifest's file urls are names relative to it, and their bodies sit beside it under
        // /pack/.
        files = mutableMapOf(
            "/" to """{"tabs_configuration": [{"identifier": "web", "name": "Web", "url_content": "$base/web/page"},
                                              {"identifier": "_settings_", "name": "Settings"}],
                "tab_groups": [{"name": "Library", "icon": "library", "tabs": ["web", "_settings_"]}],
                "asset_pack_manifest_url": "$base/pack/manifest.json", "android_url_interception_prefix": "https://app.local",
                "analytics_configuration": {}, "news": {"universal_link_parser_js": "$linkParser"},
                "settings_view": {"extra_groups": [{"title": "Help", "buttons": [{"title": "Guide", "type": "html_asset", "asset": "info.html"}]}]},
                "alert": {"identifier": "maintenance", "title": "Service break", "nag_type": "once", "buttons": [{"title": "OK"}]}}""",
            "/pack/manifest.json" to """{"files": [{"url": "info.html", "path": "info.html", "hash": "info"},
                {"url": "consent.html", "path": "consent.html", "hash": "consent"}]}""",
            "/pack/consent.html" to "<html><body>Your privacy choices</body></html>",
            "/pack/info.html" to "<html><body>Reader's guide</body></html>",
        )
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]?.toByteArray()
            if (body == null) {
                // Unknown paths get a 404, where the length -1 means no body.
                exchange.sendResponseHeaders(404, -1)
            } else {
                // The exact length goes out before the body is written.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Polls for up to 15 seconds by default and checks once more at the end, returning false on
     * timeout for the caller to assert.
     */
    private fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < deadline) {
            // The clock moves on too, so the window gets its layout frames.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            // Sleeping gives the server and the app's other threads real time, which idling alone
            // does not.
            Thread.sleep(20)
        }
        return condition()
    }

    /** Starts the app against the local service and opens the library with [intent]. */
    private fun openLibrary(intent: Intent): ActivityController<LibraryActivity> {
        val app = RuntimeEnvironment.getApplication() as LibraryApplication
        // commit, not apply, so the endpoint is written before the app starts using it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base).commit()
        app.onAppToForeground()
        val library = Robolectric.buildActivity(LibraryActivity::class.java, intent).setup()
        // The library is only used once its controller has a value.
        assertTrue(waitUntil { library.get().controller.hasValue() })
        return library
    }

    /**
     * The package's launch intent, so the library opens as it would from the launcher.
     */
    private fun launchIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    @Test
    fun aLinkThroughTheTrampolineOpensTheAssetThatTheParserNames() {
        // Settings in a group of its own gives the bar two items, so a tap on Settings would
        // change the selection if it reached the bar.
        files["/"] = files["/"]!!.replace(""""tabs": ["web", "_settings_"]}""", """"tabs": ["web"]}, {"name": "Settings", "icon": "gear", "tabs": ["_settings_"]}""")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/info"))
        // The trampoline forwards the link as an intent for LibraryActivity and then finishes.
        val trampoline = Robolectric.buildActivity(IntentTrampolineActivity::class.java, link).setup().get()
        val forwarded = shadowOf(trampoline).nextStartedActivity
        assertTrue(trampoline.isFinishing)
        assertEquals(LibraryActivity::class.java.name, forwarded.component!!.className)

        val activity = openLibrary(forwarded).get()
        // Gives the first WebView in a fragment's view, or null while there is none.
        val webView = { fragment: AssetWebViewFragment -> fragment.view?.let { views(it) }?.filterIsInstance<WebView>()?.firstOrNull() }
        assertTrue(waitUntil {
            val fragment = activity.supportFragmentManager.findFragmentByTag("section asset") as? AssetWebViewFragment
            // The asset arrives through loadDataWithBaseURL, so its text is read from that call's
            // data, not from a URL.
            fragment?.let(webView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }?.contains("Reader's guide") == true
        })

        // The page covers the whole window, the tab bar at its bottom edge too: a tap on the Settings tab reaches the page.
        val page = activity.supportFragmentManager.findFragmentByTag("section asset")!!.requireView()
        val bar = activity.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)!!
        val window = activity.window.decorView
        // The view's top edge in window coordinates.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        // Polls until layout has given the page the window's full size.
        assertTrue(waitUntil { page.width == window.width && page.height == window.height })
        // The bar's selection before the tap, which must not change.
        val library = bar.selectedItemId
        // isShown skips labels that are laid out but hidden.
        tap(views(bar).filterIsInstance<TextView>().first { it.isShown && it.text == "Settings" })
        ShadowLooper.idleMainLooper()
        assertEquals(library, bar.selectedItemId)
        // The page, not the bar, got the tap, and it stays open.
        assertTrue(page.isShown)
        // The back returns to the tabs with their bar at the window's bottom edge.
        pressBack(activity)
        assertTrue(waitUntil { activity.supportFragmentManager.findFragmentByTag("section asset") == null })
        assertTrue(bar.isShown)
        // The bar's top plus its height equals the window height, so the bar sits on the bottom
        // edge.
        assertEquals(window.height, top(bar) + bar.height)
    }

    @Test
    fun theWebTabLoadsItsPage() {
        val activity = openLibrary(launchIntent()).get()
        assertTrue(waitUntil {
            // lastLoadedUrl is what loadUrl last received, so the web tab is found by the page it
            // was asked to open.
            views(activity.window.decorView).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl == "$base/web/page" }
        })
    }

    @Test
    fun aTabWithNoPageToShowKeepsTheLibraryUpThroughATabUpdate() {
        // Without a PageSuite config the replica tab gets an empty placeholder page.
        files["/"] = files["/"]!!.replace("""{"identifier": "_settings_",""", """{"identifier": "edition-pagesuite", "name": "Replica"}, {"identifier": "_settings_",""")
            .replace(""""tabs": ["web", "_settings_"]""", """"tabs": ["web", "edition-pagesuite", "_settings_"]""")
        val activity = openLibrary(launchIntent()).get()
        assertTrue(waitUntil {
            views(activity.window.decorView).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl == "$base/web/page" }
        })
        val adapter = views(activity.window.decorView).filterIsInstance<ViewPager>().single().adapter as LibraryPageAdapter
        // The one tab group that holds the replica tab.
        val tabs = CurrentTabListHolder.tabsConfiguration.values.single { tabs -> tabs.any { it.identifier == "edition-pagesuite" } }
        // Applying that group again, with no special tabs, must keep all its pages, the
        // placeholder's too.
        adapter.setTabConfigurations(tabs, SpecialTabsConfiguration(null, null, null))
        // Web, replica and settings make 3.
        assertEquals(3, adapter.count)
    }

    private fun settingsTexts(activity: LibraryActivity) =
        views(activity.findViewById(R.id.settings_recycler_view)!!).filterIsInstance<TextView>()

    /** Shows the settings tab of [activity] once its rows are there. */
    private fun showSettings(activity: LibraryActivity) {
        // Settings is the pager's second page.
        views(activity.window.decorView).filterIsInstance<ViewPager>().single().currentItem = 1
        // The Version row shows once the settings list has its rows.
        assertTrue(waitUntil { settingsTexts(activity).any { it.text.startsWith("Version") } })
    }

    /** Taps the settings row [title]. */
    private fun tapSetting(activity: LibraryActivity, title: String) =
        settingsTexts(activity).first { it.text.toString() == title }.performClick()

    /** The system back: it leaves the library open. */
    private fun pressBack(activity: LibraryActivity) {
        // The call goes through the dispatcher, so the back callbacks of open fragments and
        // drawers get it before the activity does.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theSettingsTabListsItsGroupsAndOpensTheLicences() {
        val activity = openLibrary(launchIntent()).get()
        showSettings(activity)
        val texts = { settingsTexts(activity) }
        // Help and Guide come from the appconfig's extra_groups.
        assertTrue(texts().map { it.text.toString() }.containsAll(listOf("Help", "Guide")))

        texts().first { it.text.startsWith("Version") }.performClick()
        val licences = shadowOf(activity).nextStartedActivity
        // The Version row opens TextDisplayActivity.
        assertEquals(TextDisplayActivity::class.java.name, licences.component!!.className)
        // The extra names the raw licences resource.
        assertEquals(TextContent.StringResource(R.raw.licenses), licences.getParcelableExtra("textcontent", TextContent::class.java))
        // The licences screen opens from that intent without finishing.
        assertFalse(Robolectric.buildActivity(TextDisplayActivity::class.java, licences).setup().get().isFinishing)
    }

    @Test
    fun theAppconfigAlertShowsOnceOnTheLibrary() {
        val library = openLibrary(launchIntent())
        // The alert comes from the appconfig's alert block.
        assertTrue(waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The button title is an item of the dialog's list view.
        assertEquals("OK", alert.listView.adapter.getItem(0))
        shadowOf(alert).clickOnItem(0)

        // A "once" alert does not come back when the library resumes again.
        ShadowAlertDialog.reset()
        // reset above cleared the latest dialog, so an alert shown on this resume would be seen.
        library.pause().resume()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun thePushNotificationSettingsListTheAppconfigsTopicsAndASwitchKeepsItsChoice() {
        // replaceFirst puts the push config at the start of the appconfig's top object.
        files["/"] = files["/"]!!.replaceFirst("{", """{"push_notifications_configuration": {"topics_description": "Pick your news",
            "topics": [{"id": "breaking", "name": "Breaking news", "description": "The biggest stories"}, {"id": "hidden"}]},""")
        val activity = openLibrary(launchIntent()).get()
        showSettings(activity)
        tapSetting(activity, "Manage push notifications")

        val page = { activity.supportFragmentManager.findFragmentByTag("push notification settings")?.view }
        // Gives the switch labelled Breaking news, or null until the page and its row exist.
        val topic = { page()?.let { views(it) }.orEmpty().filterIsInstance<MaterialSwitch>().singleOrNull { it.text == "Breaking news" } }
        assertTrue(waitUntil { topic() != null })
        val texts = views(page()!!).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Pick your news", "The biggest stories")))
        // A topic without a name is not listed.
        assertEquals(1, views(page()!!).filterIsInstance<MaterialSwitch>().count { it.id == R.id.push_notification_topic_switch })

        // Built on the app's user profile, so the check reads the stored choice rather than the
        // switch.
        val settings = PushNotificationSettings(Provider.static.userProfile, Provider.static.userProfile.pushNotificationsConfiguration!!)
        assertFalse(topic()!!.isChecked)
        // A finger's tap at the switch's middle reaches the switch: it toggles, and the page stays open.
        assertTrue(waitUntil { topic()?.let { it.isShown && it.width > 0 } == true })
        tap(topic()!!)
        assertTrue(waitUntil { topic()?.isChecked == true })
        // The tap's choice is stored, not only shown by the switch.
        assertTrue(settings.isTopicEnabled("breaking"))
        assertTrue(page()!!.isShown)

        pressBack(activity)
        assertTrue(waitUntil { page() == null })
    }

    @Test
    fun thePushNotificationSettingsOpenWithoutAPushConfig() {
        // As the top bar's notifications button opens them, whatever the appconfig says.
        val activity = openLibrary(launchIntent()).get()
        // Opened through the navigation coordinator directly, with no push config in the
        // appconfig.
        Provider.navigationCoordinator.value!!.showPushNotificationSettingsUI()
        assertTrue(waitUntil { activity.supportFragmentManager.findFragmentByTag("push notification settings")?.view != null })
        assertFalse(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun theSystemBackClosesThePagesOpenedOverTheTabs() {
        // prompt makes the first start show consent.html, and consent_ui adds the settings row
        // titled by change_button_title.
        files["/"] = files["/"]!!.replaceFirst("{", """{"privacy_policy": {"prompt": {"file_name": "consent.html",
            "consent_ui": {"title": "Privacy", "change_button_title": "Change privacy choices"}}},""")
        val activity = openLibrary(launchIntent()).get()
        // Gives the single WebView of the consent fragment, or null while it is not shown.
        val consentPage = { activity.supportFragmentManager.findFragmentByTag("privacy consent")?.view?.let { views(it) }?.filterIsInstance<WebView>()?.singleOrNull() }
        // The first start asks for the consent; the page's choice closes it.
        assertTrue(waitUntil { consentPage() != null })
        (shadowOf(consentPage()!!).getJavascriptInterface("RichieAndroidJSI") as WebViewJavascriptInterface)
            .postMessage("""{"payload": {"accepted_keys": []}}""", "1", "richie.setConsent")
        // Posting no accepted keys still counts as a choice and closes the page.
        assertTrue(waitUntil { consentPage() == null })

        // The consent page from the settings.
        showSettings(activity)
        tapSetting(activity, "Change privacy choices")
        assertTrue(waitUntil { consentPage() != null })
        pressBack(activity)
        assertTrue(waitUntil { consentPage() == null })

        // The asset page of the settings' extra group.
        val container = activity.findViewById<ViewGroup>(R.id.m_library_fragment_container)!!
        // The asset page opens in the library's fragment container with no tag to find it by, so
        // its WebView there marks it.
        val assetPage = { views(container).filterIsInstance<WebView>().singleOrNull() }
        tapSetting(activity, "Guide")
        assertTrue(waitUntil { assetPage() != null })
        pressBack(activity)
        assertTrue(waitUntil { assetPage() == null })

        // With nothing over the tabs, the back leaves the app.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMenuDrawerListsEachTabInARowOfItsOwnAndBackClosesIt() {
        // replaceFirst sets navigation_mode to menu at the start of the appconfig.
        files["/"] = files["/"]!!.replaceFirst("{", """{"navigation_mode": "menu",""")
        val activity = openLibrary(launchIntent()).get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.m_tabs_menu_drawer)!!
        val list = activity.findViewById<View>(R.id.m_tabs_toc_list_view)!!
        // Robolectric draws no frames, and the drawer slides as it is drawn.
        val drawn = { done: () -> Boolean -> waitUntil { activity.window.decorView.draw(Canvas()); done() } }
        tap(activity.findViewById(R.id.m_tabs_toc_button)!!)
        assertTrue(drawn { drawer.isDrawerOpen(list) })
        val rows = views(list).filterIsInstance<TextView>()
        // There is one row per tab, in the appconfig's order; the group name Library has no row.
        assertEquals(listOf("Web", "Settings"), rows.map { it.text.toString() })

        // Picking a tab shows it and closes the drawer.
        tap(rows[1])
        assertTrue(drawn { !drawer.isDrawerOpen(list) })
        // Settings is the second tab.
        assertEquals(1, views(activity.window.decorView).filterIsInstance<ViewPager>().single().currentItem)

        // Back closes the open drawer, and the app stays.
        tap(activity.findViewById(R.id.m_tabs_toc_button)!!)
        assertTrue(drawn { drawer.isDrawerOpen(list) })
        pressBack(activity)
        // isDrawerVisible is false only once the drawer has slid fully away, not while it is still
        // closing.
        assertTrue(drawn { !drawer.isDrawerVisible(list) })
    }

    @Test
    fun aDebugModeLinkKeepsItsTokenWhichTheNextStartRefusesUnsigned() {
        val app = RuntimeEnvironment.getApplication() as LibraryApplication
        // URL-safe base64 without padding, as JWT segments use.
        val base64 = Base64.getUrlEncoder().withoutPadding()
        // exp lies an hour ahead in seconds, so the token is not expired.
        val claims = """{"debug_mode": true, "application_id": "${app.packageName}", "exp": ${System.currentTimeMillis() / 1000 + 3600}}"""
        // The postfix dot leaves the signature segment empty, and the header says alg none.
        val unsigned = listOf("""{"alg": "none"}""", claims).joinToString(".", postfix = ".") { base64.encodeToString(it.toByteArray()) }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("${app.getString(R.string.m_login_url_scheme)}://set?token=$unsigned"))
        // Resolved with no package set, as a link from outside would be.
        assertEquals(LibraryActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        // setClass points the built activity's intent at LibraryActivity.
        val activity = Robolectric.buildActivity(LibraryActivity::class.java, link.setClass(app, LibraryActivity::class.java)).setup().get()
        // The token's arrival shows as an AppCompat alert with the received-token message.
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.ui_jwt_received_alert_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The token is stored as received, unsigned, before any signature check.
        assertEquals(unsigned, AndroidVersionUtils.legacyPreferences(app).getString("DebugMode.jwt", null))
        // The library does not start; its OK restarts the app.
        assertFalse(activity.controller.hasValue())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        // The restarted app's start checks the token's signature, which an unsigned token lacks: no debug mode.
        AlphaBuildSettings.setIsAlphaBuild(true)
        // Alpha was set true just above, so the false after this second onCreate shows that the
        // start turned it off.
        app.onCreate()
        assertFalse(AlphaBuildSettings.isAlphaBuild())
        val logs = ShadowLog.getLogs().map { it.msg }.filter { "DebugMode" in it }
        // The refusal shows only in the log, as the UnsupportedJwtException that jsonwebtoken
        // throws for an unsigned token.
        assertTrue(logs.toString(), logs.any { "io.jsonwebtoken.UnsupportedJwtException" in it })
    }
}
