/*
 * Runs a small HTTP backend on a loopback socket for Robolectric tests and wires the app's
 * editions stack to it. [serve] registers one handler that passes every request through [route],
 * records its path and Authorization header in [requests], and marks the emulated device online.
 * [start] calls [serve], signs in through an entitlements provider, then builds, initialises and
 * publishes an EditionsStandalone, waiting on the main looper after each step with [waitFor]. The
 * catalog, metadata and archive are built anew per request from [editions], [publishedAt] and the
 * fixed key and IV, so a test may change those fields before the app fetches them. [stop] tears
 * down the server, the coroutine scope and the process-wide singletons.
 */
package fi.selbenix.maggio.library.ui.editions

import android.Manifest
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import fi.selbenix.Richie
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.StorageOption
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.editions.Editions
import fi.selbenix.editions.EditionsConfiguration
import fi.selbenix.editions.EditionsHolder
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsDownloadFailurePaywallPresenter
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.editions.EditionsTokenProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.entitlements.PurchasedProductsGateway
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.initializeEditions
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.Collections
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A local editions backend on loopback: the editions appconfig, the "daily" organisation's SQLite
 * catalog (a daily and a Sunday product), covers, an entitlements endpoint that issues the user's token for a signed-in user, download
 * info given only to a request carrying that token for a product it entitles (the daily one), and each issue's encrypted metadata and
 * archive.
 * [start] builds the app's editions against it as StandaloneApp.prepareEditions does.
 */
internal class EditionsBackend(private val app: Application, private val folder: File) {
    /**
     * Fixed edition ids; in the default [editions] only this one has the "daily" product, the one
     * the token entitles.
     */
    val monday: UUID = UUID.fromString("6f1b2c3d-0000-4000-8000-0000000000a1")
    val tuesday: UUID = UUID.fromString("6f1b2c3d-0000-4000-8000-0000000000a2")
    /**
     * Synchronized because the server's handler thread appends while the test thread reads; each
     * entry is "path authorization", with "-" when no header came.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Port 0 lets the system pick a free port, and [base] reads the bound address back each time
     * it is used.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val base get() = "http://${server.address.hostString}:${server.address.port}"
    /**
     * Key and IV as hex; [encrypt] uses them and the info response hands the same strings to the
     * app so it can decrypt.
     */
    private val key = "000102030405060708090a0b0c0d0e0f"
    private val ivHex = "f0e0d0c0b0a090807060504030201000"
    /**
     * Three dot-separated parts of which only the middle is real URL-safe base64 JSON; the info
     * route compares the Authorization header against "Bearer " plus this exact string.
     */
    val userToken = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"u","entitlements":["daily"]}""".toByteArray()) + ".s"
    /**
     * Its coroutines run on the main looper, which under Robolectric only advances when [waitFor]
     * idles it.
     */
    private val scope = MainScope()

    /** The catalog's editions and their products, dated by [publishedAt]. */
    var editions = listOf(monday to "daily", tuesday to "sunday")

    /** The date of the edition at each place of [editions]: a day apart from 4 March 2024 on (with their offset, as the catalog serves them). */
    var publishedAt: (Int) -> String = { "2024-03-%02dT06:00:00+02:00".format(4 + it) }

    /** While set, an issue's archive is held back: its download goes on. */
    @Volatile
    var holdArchives = false

    /**
     * Deletes any previous file first, so CREATE TABLE always runs on an empty database built from
     * the current [editions].
     */
    private fun catalog(): ByteArray {
        val file = File(folder, "daily.sqlite3").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE issues (uuid TEXT, published_at TEXT, name TEXT, description TEXT, product_name TEXT," +
                " org_tag TEXT, product_tag TEXT, is_available_free, master_cover TEXT, metadata_version INTEGER, package_version INTEGER)")
            // One row per edition; its place i is passed to [publishedAt], so list order decides
            // the dates.
            for ((i, edition) in editions.withIndex()) {
                val (uuid, product) = edition
                // org_tag is always 'daily'; metadata and package versions are 1, matching the
                // info response, and master_cover points at the covers route.
                db.execSQL("INSERT INTO issues VALUES (?, ?, ?, NULL, ?, 'daily', ?, 0, ?, 1, 1)", arrayOf(
                    uuid.toString(), publishedAt(i), "$product 4.3.", product, product,
                    """{"width": 600, "height": 900, "url": "$base/covers/$uuid.jpg"}""",
                ))
            }
        }
        // Read after use has closed the database, so the bytes hold every row.
        return file.readBytes()
    }

    /**
     * Two hex digits per byte, e.g. "0f10" gives the bytes 15 and 16; an odd trailing digit is
     * dropped.
     */
    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * Both metadata and archive use the same key and IV; only the padding differs by caller.
     */
    private fun encrypt(bytes: ByteArray, transformation: String): ByteArray =
        Cipher.getInstance(transformation).apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(hex(key), "AES"), IvParameterSpec(hex(ivHex))) }
            .doFinal(bytes)

    /**
     * Two pages with indices 0 and 1 (guids ending 0100 and 0101); the first spread holds page 0
     * on the right, the second page 1 on the left.
     */
    private fun metadata(uuid: UUID): ByteArray = ("<issue id=\"$uuid\" title=\"Daily\" productName=\"Daily\" productTag=\"daily\">" +
        (0..1).joinToString("") { i ->
            "<page indexInIssue=\"$i\" guid=\"6f1b2c3d-0000-4000-8000-00000000010$i\" analyticsID=\"a$i\"><orientation orientation=\"1\"" +
                " width=\"500\" height=\"750\" filePath=\"p$i.jpg\" mdfPath=\"p$i.mdf\" bitmapStorePath=\"p$i.bs\" textStorePath=\"p$i.txt\">" +
                "<thumbnail width=\"50\" height=\"75\" filePath=\"t$i.jpg\"/></orientation></page>"
        } + "<spread rightPageIndex=\"0\"/><spread leftPageIndex=\"1\"/></issue>").toByteArray()

    /**
     * Each entry's content is its own name, so "p0.jpg" holds 6 bytes; the names match the
     * filePath values in [metadata].
     */
    private fun archive(): ByteArray = ByteArrayOutputStream().also { bytes ->
        TarArchiveOutputStream(bytes).use { out ->
            listOf("p0.jpg", "t0.jpg", "p1.jpg", "t1.jpg").forEach { name ->
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = name.length.toLong() })
                out.write(name.toByteArray())
                out.closeArchiveEntry()
            }
        }
    }.toByteArray()

    /**
     * Returns status, content type and body, or null for an unknown path, which the handler
     * answers with 404.
     */
    private fun route(path: String, authorization: String?): Triple<Int, String, ByteArray>? {
        // The last path segment up to its first dot, e.g. "/issues/<uuid>.tar" gives "<uuid>" and
        // "/info/<uuid>" gives it unchanged.
        val uuid = path.substringAfterLast('/').substringBefore('.')
        return when {
            path == "/sdk/editions-test/appconfig.json" -> Triple(200, "application/json", """{
                "editions_issue_list_url_template": "$base/catalogs/{{org}}.json", "editions_orgs": ["daily"],
                "editions_issue_metadata_url": "$base/info"}""".toByteArray())
            path == "/catalogs/daily.sqlite3" -> Triple(200, "application/vnd.sqlite3", catalog())
            path.startsWith("/covers/") -> Triple(200, "image/jpeg", "cover $uuid".toByteArray())
            // The user's sign-in gives the entitlements token; the download info needs that token.
            path == "/entitlements" -> if (authorization == "Bearer signed-in") {
                Triple(200, "application/json", """{"token": "$userToken"}""".toByteArray())
            } else Triple(401, "text/plain", ByteArray(0))
            // 403 unless the header carries [userToken] and the id names an edition whose product
            // is "daily", so with the defaults tuesday is refused.
            path.startsWith("/info/") -> if (authorization == "Bearer $userToken" && editions.any { it.first.toString() == uuid && it.second == "daily" }) {
                Triple(200, "application/json", """{"archive_url": "$base/issues/$uuid.tar", "metadata_url": "$base/issues/$uuid.xml",
                    "metadata_version": 1, "package_version": 1, "iv": "$ivHex", "key": "$key"}""".toByteArray())
            } else Triple(403, "application/json", "{}".toByteArray())
            // PKCS5 padding lets the metadata be any length.
            path.endsWith(".xml") -> Triple(200, "application/xml", encrypt(metadata(UUID.fromString(uuid)), "AES/CBC/PKCS5Padding"))
            path.endsWith(".tar") -> {
                // Without an executor the server answers on one thread, so while this loops no
                // other request is served either; [stop] clears the flag.
                while (holdArchives) Thread.sleep(10)
                // NoPadding works because tar output fills whole 512-byte blocks, a multiple of
                // the 16-byte AES block.
                Triple(200, "application/x-tar", encrypt(archive(), "AES/CBC/NoPadding"))
            }
            else -> null
        }
    }

    /** The backend on loopback, for an app on a device that is online; the editions of a process are reset. */
    fun serve() {
        server.createContext("/") { exchange ->
            val authorization = exchange.requestHeaders.getFirst("Authorization")
            val response = route(exchange.requestURI.path, authorization)
            // Logged after routing, whether or not the route matched.
            requests += "${exchange.requestURI.path} ${authorization ?: "-"}"
            response?.let { exchange.responseHeaders.add("Content-Type", it.second) }
            // A length of -1 tells the server there is no body, as for 401, 404 and the empty
            // cases.
            exchange.sendResponseHeaders(response?.first ?: 404, response?.third?.size?.toLong()?.takeIf { it > 0 } ?: -1)
            // Closing the body stream ends the exchange.
            exchange.responseBody.use { out -> response?.third?.let(out::write) }
        }
        server.start()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // The device is online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Marks the active network as having internet, so connectivity checks in the app see the
        // device online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Clears singletons left by an earlier test in the same process.
        resetStatics()
    }

    /** The app's editions, with the user signed in, built, initialised and handed to the tabs, and their catalog fetched. */
    fun start(bookmarks: BookmarksGateway? = null): EditionsStandalone {
        serve()
        // commit() writes synchronously, so the endpoint is in place before anything builds URLs
        // from it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UrlProvider.DISTRIBUTION_SERVICE_ENDPOINT_KEY, base).commit()

        val networking = AppdataNetworkingImpl(app)
        // Keeps the token only in memory, so each start begins with none.
        val tokens = object : TokenGateway {
            var stored: String? = null
            override fun getToken() = stored
            override fun setToken(token: String?) { stored = token }
        }
        // The session lambda yields "signed-in", the one value the entitlements route accepts as
        // Bearer.
        val entitlements = EntitlementsProvider(
            EntitlementsEndpoint.create("$base/entitlements", "POST"), UrlAsyncFactory(networking), tokens,
            object : PurchasedProductsGateway { override var purchasedProducts: InAppPurchaseDescriptions? = null },
            { "signed-in" }, Gson(), EntitlementsAnalyticsDataStore(app, Gson()), { true }, scope,
        )
        // Errors are swallowed here; a failed refresh shows up as the wait below timing out.
        entitlements.refreshEntitlementsIgnoringExpiryWithCallback().subscribe({}, {})
        // Editions need the token before they initialise, since the info route checks it.
        waitFor { entitlements.jwt != null }

        val editions = Editions("editions-test", EditionsTokenProvider(entitlements), null, app,
            InternalAccessor.createAdManager(app, "editions-test", StorageOption.INTERNAL, networking),
            EditionsConfiguration(StorageOption.INTERNAL), networking, bookmarks)
        // As the SDK factory hands them out: initialised.
        var initialized: Boolean? = null
        // The callback reports success or failure; the assert prints [requests] so a failure shows
        // what reached the backend.
        editions.initialize { initialized = it }
        waitFor { initialized != null }
        assertTrue(requests.toString(), initialized!!)
        val standalone = EditionsStandalone(editions, app, EditionsDownloadFailurePaywallPresenter { null },
            ForegroundToastPoster(app, ApplicationLifecycle()), StringProvider(app, Locale.US), scope)
        var ready = false
        // Runs on the main looper, so it only progresses while [waitFor] idles it; ready is set
        // after the feed update finishes.
        scope.launch {
            initializeEditions(standalone)
            Provider.editionsStandalone.set(standalone)
            standalone.suspendUpdateFeed()
            ready = true
        }
        waitFor { ready }
        return standalone
    }

    fun stop() {
        // Cleared first so a handler held in [route] returns before the server stops.
        holdArchives = false
        scope.cancel()
        // Zero means no grace period for exchanges still running.
        server.stop(0)
        resetStatics()
        // The SDK that the next app start starts anew (Richie is started once a process).
        Richie::class.java.getDeclaredField("factory").apply { isAccessible = true }.set(null, null)
    }

    /** Editions, their reader and the tabs' editions are one a process; each test starts them anew. */
    private fun resetStatics() {
        // Each of these holds one instance per process; clearing them lets the next [start] build
        // new ones.
        EditionsHolder.instance = null
        EditionsReader.invalidateInstance()
        val subject = SingleSubject.create<Any>()
        // Both fields of the wrapper get the same new subject, so anything reading either waits
        // for the next standalone instead of seeing the previous test's.
        for (name in listOf("singleSubject", "single")) {
            ProviderSingleOptionalWrapper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(Provider.editionsStandalone, subject)
        }
    }

    companion object {
        /**
         * Polls [condition] until it holds or seconds pass (20 s gives a deadline 20000 ms ahead);
         * [state] adds detail to the timeout message.
         */
        fun waitFor(seconds: Long = 20, state: () -> Any? = { null }, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000
            while (!condition()) {
                assertTrue("timed out ${state()}", System.currentTimeMillis() < end)
                // Advances the main looper by one 16 ms frame of simulated time, then sleeps 10 ms
                // of real time so the server thread can progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                Thread.sleep(10)
            }
        }
    }
}
