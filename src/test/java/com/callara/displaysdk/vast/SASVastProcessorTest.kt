/*
 * Serves a VAST wrapper whose tag URI points at an inline VAST with three media files. The
 * processor runs over three ads: one with a VAST URL, one with truncated VAST markup, and one with
 * a plain video URL. The server records each request URI with its query, so the test can see the
 * macro filled in the fetched tag URI. The result keeps the first and third ads in input order,
 * with the first completed from the wrapper and inline documents.
 */
package com.callara.displaysdk.vast

import android.app.Application
import com.callara.displaysdk.adprovider.SASAdResponseParserImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** VAST ads are fetched through their wrappers and merged into the ad; broken VAST drops the ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SASVastProcessorTest {
    private val queries = mutableListOf<String>()
    /**
     * base is read inside the handler only when a request arrives, after it has been set below
     * from the started server's port.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            queries += exchange.requestURI.toString()
            val body = when (exchange.requestURI.path) {
                "/wrapper" -> """<VAST version="4.0"><Ad><Wrapper><Impression>$base/imp-wrapper</Impression>
                    <VASTAdTagURI><![CDATA[$base/inline?cb=[CACHEBUSTING]]]></VASTAdTagURI></Wrapper></Ad></VAST>"""
                "/inline" -> """<VAST version="4.0"><Ad><InLine><Impression>$base/imp-inline</Impression>
                    <Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:30</Duration>
                    <TrackingEvents><Tracking event="start">$base/start</Tracking></TrackingEvents>
                    <VideoClicks><ClickThrough>https://advertiser.example/</ClickThrough></VideoClicks>
                    <MediaFiles>
                      <MediaFile type="video/mp4" bitrate="4000" width="1920" height="1080">$base/high.mp4</MediaFile>
                      <MediaFile type="application/javascript" apiFramework="VPAID" bitrate="1200" width="640" height="360">$base/vpaid.js</MediaFile>
                      <MediaFile type="video/mp4" bitrate="800" width="640" height="360">$base/low.mp4</MediaFile>
                    </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
                else -> ""
            }.toByteArray()
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * Declared after server because it needs the bound port.
     */
    private val base: String = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    private fun ad(native: String) = SASAdResponseParserImpl.parseMainAd(
        JSONObject("""{"ad":{"androidAdapterClassName":"Video","formatType":1,"native":$native}}""")
    )

    @Test
    fun wrapperIsFollowedAndMergedAndBrokenVastIsDropped() {
        val logger = SASRemoteLoggerManagerImpl(SASRemoteLoggerImpl("$base/log"), 7)
        val ads = listOf(
            ad("""{"vastUrl":"$base/wrapper","skipPolicy":2}"""),
            ad("""{"vastMarkup":"<VAST><Ad>"}"""),
            ad("""{"videoUrl":"$base/plain.mp4"}"""),
        )

        // 12345678 is the value put in place of the [CACHEBUSTING] macro.
        val processed = runBlocking { SASVastProcessorImpl("12345678").processAdsIfNeeded(ads, logger) }

        // The truncated markup ad is dropped, leaving two.
        assertEquals(2, processed.size)
        val video = processed[0]
        // unknown (slow) network: the lowest-bitrate playable file; the VPAID script is not playable
        assertEquals("$base/low.mp4", video.videoUrl)
        // the wrapper's tracking comes ahead of the inline ad's
        assertEquals(listOf("$base/imp-wrapper", "$base/imp-inline"), video.impressionPixelUrls)
        assertEquals("https://advertiser.example/", video.clickThroughUrl)
        // skip policy 2: the creative's skip offset gives the close button delay
        assertEquals(5, video.closeButtonAppearanceDelay)
        // The skip policy reads 0 once the skip offset has become a close delay of 5 seconds.
        assertEquals(0, video.skipPolicy)
        // The width comes from the chosen 640 by 360 file.
        assertEquals(640, video.portraitWidth)
        // the wrapper's tag URI was fetched with the cache-busting macro filled
        assertTrue(queries.toString(), queries.contains("/inline?cb=12345678"))
        // An ad without VAST fields passes through with its video URL unchanged.
        assertEquals("$base/plain.mp4", processed[1].videoUrl)
    }
}
