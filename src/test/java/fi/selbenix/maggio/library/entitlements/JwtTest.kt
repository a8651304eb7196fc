/*
 * Checks how Jwt reads the sub and entitlements claims from a token's payload segment, giving
 * nulls for absent claims and rejecting malformed tokens.
 */
package fi.selbenix.maggio.library.entitlements

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JwtTest {
    /**
     * Uses Android's URL-safe Base64 without padding or line wraps, placing the payload between a
     * fixed header segment and a signature segment.
     */
    private fun token(payload: String): String {
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        return "e30." + Base64.encodeToString(payload.toByteArray(), flags) + ".sig"
    }

    @Test
    fun readsSubAndEntitlementsAndRefusesMalformedTokens() {
        val jwt = Jwt(token("""{"sub":"user-1","entitlements":["news","epaper"]}"""))
        assertEquals("user-1", jwt.sub)
        assertEquals(listOf("news", "epaper"), jwt.entitlements)

        val anonymous = Jwt(token("""{"iat":1}"""))
        assertNull(anonymous.sub)
        assertNull(anonymous.entitlements)

        // The static payload reader returns null for a string with no segments, while the
        // constructor throws on a token that has only two segments.
        assertNull(Jwt.payload("not-a-token"))
        assertThrows(IllegalArgumentException::class.java) { Jwt("a.b") }
    }
}
