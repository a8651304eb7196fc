package fi.selbenix.maggio.library

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import backend.Backend
import com.sun.net.httpserver.HttpExchange
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2EncryptedAccess
import fi.selbenix.maggio.library.login.oauth2.OAuth2Token
import fi.selbenix.maggio.library.login.oauth2.OAuth2TokenType
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Base64

/**
 * The running app for a job test (with @Config(application = LibraryApplication::class)): the
 * backend stand-in (stubs/backend) that the distribution service preference points at, which serves
 * [appConfig] (its "BASE" replaced by the server's address), an ad selector with no ads at the ads
 * service's selector address, and whatever the test adds with [serve].
 */
internal class RunningApp(appConfig: String) : AutoCloseable {
    private val backend = Backend()
    val base = backend.base

    private val launched = mutableListOf<ActivityController<LibraryActivity>>()

    init {
        // The app's providers and its user profile are process-wide: an earlier test's app, or its
        // signed-in user, must not count as this one's.
        Provider.async = null
        Provider.static.userProfile.clearAuthorization()
        val config = appConfig.replace("BASE", base)
        serve("/dist") { exchange -> 200 to if (exchange.requestURI.path.endsWith("/ads/v2/adSelector")) noAdsSelector else config }
        startProcess(backend)
    }

    /**
     * Answers [path] with the (status, body) that [answer] gives for each request; with [inThread], in a thread of
     * its own for each request, where [answer] may sleep as a slow server does without holding up the others.
     */
    fun serve(path: String, inThread: Boolean = false, answer: (HttpExchange) -> Pair<Int, String>) {
        backend.serve(path) { exchange ->
            val respond = Runnable {
                val (status, text) = answer(exchange)
                val body = text.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            if (inThread) Thread(respond).start() else respond.run()
        }
    }

    /** Answers [path] with the file bytes that [bytes] gives for each request. */
    fun serveBytes(path: String, bytes: () -> ByteArray) {
        backend.serve(path) { exchange ->
            val body = bytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    /** Opens the app's activity with [intent] and waits until the app is built and its controller is up. */
    fun launch(intent: Intent? = null): ActivityController<LibraryActivity> =
        Robolectric.buildActivity(LibraryActivity::class.java, intent).setup().also { controller ->
            launched += controller
            waitFor<Any>("the app's controller") {
                (Provider.uiContext.value === controller.get() && Provider.async != null).takeIf { it }
                    ?.let { Provider.navigationCoordinator.value as NavigationCoordinator? }
            }
        }

    override fun close() {
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        backend.close()
    }
}

/**
 * What the platform does as the app's process starts, against [backend]: the distribution service
 * preference points at it, and androidx.startup's provider (before the app's onCreate) attaches the
 * process lifecycle, which tells the app that it comes to the foreground.
 */
internal fun startProcess(backend: Backend) {
    val app = RuntimeEnvironment.getApplication()
    // The install-time permissions of the manifest, which the system grants at install.
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, backend.distributionService).commit()
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
}

/** The launcher's intent of the app. */
internal fun launcherIntent(): Intent = RuntimeEnvironment.getApplication().let { it.packageManager.getLaunchIntentForPackage(it.packageName)!! }

/** An unsigned token of [claims], as the sign-in and entitlements services of a job test hand them out. */
internal fun jwt(claims: String) = listOf("""{"alg":"none"}""", claims)
    .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"

/** A user [sub] who signed in earlier: the app keeps their ID token, which this gives. */
internal fun signedInEarlier(sub: String): String = jwt("""{"sub":"$sub","exp":${System.currentTimeMillis() / 1000 + 3600}}""").also {
    OAuth2EncryptedAccess<OAuth2TokenType.Id>(
        RuntimeEnvironment.getApplication().getSharedPreferences("oauth2.id", android.content.Context.MODE_PRIVATE),
    ).write(OAuth2Token(it))
}

/** The device is online: its active network has (validated) internet. */
fun online() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** The device is offline: it has no active network. */
fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)

/** A finger's tap at the middle of [view], dispatched to its window as StartApp's tap does. */
internal fun tap(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
    val time = SystemClock.uptimeMillis()
    view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** [view] and every view under it. */
internal fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/** Runs the main looper until [value] gives non-null, for 20 seconds at most. */
internal fun <T> waitFor(what: String, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** The ad selector script that the ads service answers for an app that has no slot ads. */
private const val noAdsSelector = """var adSelector = { getInstance: function() { return {
    getAdList: function() { return []; }, getAd: function(p) { return null; }, enableAd: function(id) {},
    didShowAdForSlot: function(id, slot) {}, didNotShowAdForSlot: function(id, slot) {},
    getState: function() { return "{}"; }, setState: function(s) {}
}; } };"""

private fun num(v: Number) = """{"atom":{"number":$v}}"""
private val always = """{"atom":{"ref":{"name":["true",false]}}}"""

/** A news layouts asset of one column in which every article is a 40-high box. */
internal val oneColumnNewsLayouts = """{"enable":true,
    "articleLayouts":[{"conditional":$always,"content":{"bindings":[],"squeezeOrder":[],"columnSpan":${num(1)},
        "content":{"content":[{"rectangle":{"height":${num(40)}}}]}}}],
    "fragmentLayouts":[],"titleLayouts":[],"bannerLayouts":[],"colors":[],"fonts":[],"textStyles":{},
    "conditionalDateFormats":{},"bindings":[],"templates":[],
    "layoutModifiers":{"forceUniformHeight":[],"forceUniformHeightInCarousel":false},
    "screenLayouts":[{"conditional":$always,"content":{"columns":{"width":${num(190)},"separator":${num(20)},"sides":${num(0)}}}}]}"""
