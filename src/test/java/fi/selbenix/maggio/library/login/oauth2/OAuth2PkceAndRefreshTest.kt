/*
 * Checks two OAuth2 rules under Robolectric. A PKCE code verifier turns a given value into its
 * fixed challenge, and a fresh verifier is generated per instance within the allowed alphabet and
 * length. Only an error response whose status is 400 and whose code is invalid_grant counts as a
 * terminal refresh failure.
 */
package fi.selbenix.maggio.library.login.oauth2

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OAuth2PkceAndRefreshTest {
    @Test
    fun codeVerifierMakesTheUnpaddedBase64UrlSha256Challenge() {
        val verifier = CodeVerifier("dBjftJeZ4CFP-OMUiwyD4jFrr0FgQfJ7m-QbWPqK0Xw")
        assertEquals("8cpwQdJc0jvzD7jrsWSDvsqgVYs7XesVyrquc5JyZY8", verifier.challenge)

        val fresh = CodeVerifier()
        // A generated verifier must be 43 to 128 characters from the URL-safe base64 alphabet,
        // with no padding sign.
        assertTrue(fresh.value.matches(Regex("[A-Za-z0-9_-]{43,128}")))
        // Two fresh verifiers must differ, which shows the value is made anew for each instance.
        assertNotEquals(fresh.value, CodeVerifier().value)
    }

    @Test
    fun onlyA4xxInvalidGrantEndsTheRefresh() {
        fun error(status: Int, code: String?) =
            OAuth2TokenRequestException.ErrorResponse(status, OAuth2ErrorResponse(code, null))
        assertTrue(error(400, "invalid_grant").isTerminalRefreshFailure())
        // The same code with a 500 status is not terminal, so both the status and the code decide
        // the result.
        assertFalse(error(500, "invalid_grant").isTerminalRefreshFailure())
        assertFalse(error(400, "invalid_request").isTerminalRefreshFailure())
        // A 401 carrying no parsed error body is not terminal, and neither is an unreadable
        // response.
        assertFalse(OAuth2TokenRequestException.UnexpectedStatusCode(401).isTerminalRefreshFailure())
        assertFalse(OAuth2TokenRequestException.InvalidResponse("x").isTerminalRefreshFailure())
    }
}
