/*
 * Tests the HTTP analytics logger and the UserReport logger end to end. A loopback server records
 * each request to /events as its method plus body in a blocking queue, and nextBody waits on that
 * queue, so assertions see requests in arrival order. The logger helper builds an HttpEventLogger
 * with fixed external values, creates it, starts a session and adds a UserId attribute. Each test
 * then logs events and checks what was posted or tracked.
 */
package fi.selbenix.common.analytics.http

import android.app.Application
import com.audienceproject.userreport.UserReport
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.ExternalValueProvider
import fi.selbenix.common.analytics.ExternalValueProviderImpl
import fi.selbenix.common.privacypolicy.SDKPrivacyPolicyConsent
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.userreportanalytics.UserReportAnalyticsEventLogger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpEventLoggerTest {
    private lateinit var server: HttpServer
    private val bodies = LinkedBlockingQueue<String>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/events") { exchange ->
            bodies.add("${exchange.requestMethod} ${exchange.requestBody.readBytes().decodeToString()}")
            // Status 204 with length -1 sends no response body, and closing the exchange ends the
            // request.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * The consent provider returns the same consent object each time, so keys set on it later in a
     * test reach the logger through it.
     */
    private fun logger(config: HttpAnalyticsConfiguration, consent: SDKPrivacyPolicyConsent): HttpEventLogger {
        val values = ExternalValueProvider.Values(
            appSetIdentifier = "set-1",
            privacyPolicyConsentProvider = HttpEventLogger.PrivacyPolicyConsentProvider { consent },
            firebaseInstanceId = null,
            appInstallIdentifier = null,
        )
        val app = RuntimeEnvironment.getApplication()
        return HttpEventLogger(config, URLDownloadQueue("events", app), "agent", SharedStateStorage(), ExternalValueProviderImpl.with(values))
            .apply {
                // Both events of a test share the session started here, which the second test's
                // session id check relies on.
                onCreate(app)
                startSession()
                addExternalAttributes(mapOf("UserId" to "u1"))
            }
    }

    private fun nextBody(): String = bodies.poll(20, TimeUnit.SECONDS) ?: error("no event reached the server")

    private val url get() = "http://${server.address.hostString}:${server.address.port}/events"

    @Test
    fun eventsArePostedWithTheirAttributesAndConsentGuardedOnesOnlyWithConsent() {
        val consent = SDKPrivacyPolicyConsent(emptyList())
        val config = HttpAnalyticsConfiguration(
            url = url,
            consentKeyAttributes = listOf(ConsentKeyAttributes("analytics", listOf("UserId"))),
        )
        val logger = logger(config, consent)

        logger.onEvent(Event.create("Opened issue").withAttribute("Page", 3))
        // The split stops at the first space, so a body that contains spaces stays whole.
        val (method, body) = nextBody().split(" ", limit = 2)
        val first = JSONObject(body)
        assertEquals("POST", method)
        assertEquals("Opened issue", first.getString("EventName"))
        assertEquals(3, first.getInt("Page"))
        assertEquals("set-1", first.getString("AppSetIdentifier"))
        // UserId is listed under the analytics consent key, which is not granted yet, so it must
        // be absent.
        assertFalse(first.has("UserId"))

        consent.consentKeys = listOf("analytics")
        logger.onEvent(Event.create("Opened issue"))
        val second = JSONObject(nextBody().split(" ", limit = 2)[1])
        assertEquals("u1", second.getString("UserId"))
        // Both events carry the same session id because startSession ran only once.
        assertEquals(first.getString("SessionId"), second.getString("SessionId"))
    }

    @Test
    fun aBodyTemplateIsRenderedFromTheAttributesAndNoUrlSendsNothing() {
        val consent = SDKPrivacyPolicyConsent(emptyList())
        // The configuration without a URL is expected to send nothing; the second logger's
        // template fills each {{name}} with the attribute of that name, EventName included.
        logger(HttpAnalyticsConfiguration(), consent).onEvent(Event.create("Dropped"))
        logger(HttpAnalyticsConfiguration(url = url, bodyTemplate = "{{EventName}} on page {{Page}}"), consent)
            .onEvent(Event.create("Opened").withAttribute("Page", 7))

        assertEquals("POST Opened on page 7", nextBody())
        // A one-second poll returning null shows the URL-less logger posted nothing, even after
        // the other request arrived.
        assertEquals(null, bodies.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun aUserReportViewWhoseSpecNeedsAConsentIsTrackedOnlyOnceItIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        val views = mutableListOf<Boolean>()
        // Replaces UserReport's track field by reflection with a recorder, so each tracked view
        // adds its anonymous flag to the list.
        UserReport::class.java.getField("track").apply { isAccessible = true }.set(UserReport.getInstance(app, "p1", "m1", true),
            object : UserReport.Track() { override fun eventsViewEvent(anonymous: Boolean) { views += anonymous } })
        val consent = SDKPrivacyPolicyConsent(emptyList())
        val spec = mapOf("triggers" to listOf("Opened issue"), "required_privacy_policy_consent_key" to "audience")
        val logger = UserReportAnalyticsEventLogger.create(app, HttpAnalyticsConfiguration(external = mapOf("userreport" to mapOf(
            "publisher_id" to "p1", "media_id" to "m1", "events" to listOf(spec)))), consent)!!

        logger.onEvent(Event.create("Opened issue"))
        consent.consentKeys = listOf("audience")
        logger.onEvent(Event.create("Opened issue"))

        // Only the second event, logged after audience consent was granted, is tracked, and it is
        // tracked as anonymous.
        assertEquals(listOf(true), views)
    }
}
