/*
 * Sends one placement through the ad call manager to a local server. The server keeps the last
 * request body and answers with the current answer field. Three outcomes are checked in turn. A
 * served body is returned and kept by the logger. An empty body fails as no ad. A stopped server
 * fails as a call failure. Each call builds a new config pointing at the server's /ac path.
 */
package com.callara.displaysdk.network

import android.app.Application
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.`SCSRemoteConfig$SmartConfig`
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.exception.SASAdCallFailureException
import com.callara.displaysdk.exception.SASNoAdException
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.sun.net.httpserver.HttpServer
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The ad call posts the placement to the configured ad server and hands on its answer, or fails. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SASAdCallManagerImplTest {
    /**
     * Each request overwrites it, so it holds only the latest body. The server thread writes it
     * and the test reads it after the call returns.
     */
    private var request = ""
    private var answer = "{\"ad\":{}}"

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            request = exchange.requestBody.readBytes().decodeToString()
            val bytes = answer.toByteArray()
            // A length of -1 sends no body, which is how the empty-answer case is served.
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private val identity = SCSIdentity().apply { contextWeakReference = WeakReference(RuntimeEnvironment.getApplication()) }
    private val logger = SASRemoteLoggerManagerImpl(SASRemoteLoggerImpl("http://127.0.0.1:${server.address.port}/log"), 7)

    @After
    fun stop() = server.stop(0)

    private fun call(): String = runBlocking {
        val config = SCSRemoteConfig(0, null, `SCSRemoteConfig$SmartConfig`(7, "http://127.0.0.1:${server.address.port}/ac", null, 0, null), null, 0, null)
        SASAdCallManagerImpl(SASContextInfo(identity)).performAdCall(SASAdRequestInfo(SASAdPlacement(1L, 2L, 3L, "k=v")), config, logger)
    }

    @Test
    fun servedAdIsReturnedAndEmptyOrFailedCallsThrow() {
        assertEquals("{\"ad\":{}}", call())
        // The placement travels in a form part named jsonMessage, whose JSON carries siteId 1,
        // formatId 3 and the keyword string.
        assertTrue(request, request.contains("name=\"jsonMessage\""))
        assertTrue(request, request.contains("\"siteId\":1") && request.contains("\"formatId\":3") && request.contains("\"keywordTargeting\":\"k=v\""))
        // The logger keeps the raw response string it was handed.
        assertEquals("{\"ad\":{}}", logger.adResponseString)

        answer = ""
        // Same request, but an empty body now ends in SASNoAdException.
        assertTrue(runCatching { call() }.exceptionOrNull() is SASNoAdException)

        server.stop(0)
        // With the server stopped the connection fails, which surfaces as
        // SASAdCallFailureException.
        assertTrue(runCatching { call() }.exceptionOrNull() is SASAdCallFailureException)
    }
}
