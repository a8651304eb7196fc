/*
 * Checks that RichieJSRequestHandler answers getUserToken only for a main-frame https page whose
 * host matches the allowed pattern. The token function echoes the type's raw value, so the answer
 * shows which type reached it.
 */
package fi.selbenix.maggio.library.richiejs

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RichieJSRequestHandlerTest {
    private val handler = RichieJSRequestHandler(
        { RichieJSAllowedHosts(listOf("*.example.com")) },
        RichieJSOrigins.AllowedHosts,
    ) { type -> "token-${type.rawValue}" }
    /**
     * A token request for the oauth2_id type, sent unchanged in every case.
     */
    private val message = """{"method":"getUserToken","args":{"type":"oauth2_id"}}"""

    @Test
    fun allowedPageGetsTheTokenItAsksFor() = runBlocking {
        val request = handler.request(message, true, "https://news.example.com", "https://news.example.com/a")
        assertEquals("token-oauth2_id", handler.response(request))
    }

    @Test
    fun otherOriginsPlainHttpAndFramesAreRefused() {
        listOf(
            Pair("https://example.org", true),
            Pair("http://news.example.com", true),
            Pair("https://news.example.com", false),
        ).forEach { (origin, isMainFrame) ->
            assertThrows(RichieJSException.NotAllowed::class.java) {
                // Each case breaks one condition: a host outside the pattern, plain http, or a
                // request from a subframe.
                handler.request(message, isMainFrame, origin, null)
            }
        }
    }
}
