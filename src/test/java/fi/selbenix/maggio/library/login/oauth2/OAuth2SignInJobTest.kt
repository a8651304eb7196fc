/*
 * Drives the app end to end under Robolectric. A RunningApp is built from appconfig JSON whose
 * BASE paths the test answers with local handlers for token, entitlements and logout, and is then
 * launched. Each test opens the sign-in view, reads the authorization request that the app starts
 * as an activity, and sends the redirect back on the login scheme as a new intent. Handlers run on
 * the server's thread: they append to lists that the test reads under synchronized, and they read
 * a volatile flag that turns the entitlements endpoint against the session.
 */
package fi.selbenix.maggio.library.login.oauth2

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.jwt
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.views
import fi.selbenix.maggio.library.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.Base64

/**
 * J5: sign in through the app's OAuth2 login against a local identity provider; the entitlements
 * follow the signed-in user, and a 401 with richie-logout signs the user out (J4) and sends the
 * appconfig's logout request; settings name the user by the ID token's email. The appconfig has no
 * analytics section.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class OAuth2SignInJobTest {
    /**
     * The shared app: a PKCE flow, a username read from the ID token's email claim, and a logout
     * request authorized by the access token.
     */
    private val app = RunningApp(
        """{"entitlements_url": "BASE/entitlements", "logout_http_request": {"url": "BASE/logout", "token": "access"},
            "is_user_login_enabled": true, "tabs_configuration": [{"identifier": "_settings_", "name": "Settings"}],
            "oauth2": {"flow": {"type": "pkce"}, "client_id": "app", "username": {"token": "id", "path": ["email"]},
            "scope": "openid", "authorization_url": "BASE/authorize", "token_url": "BASE/token"}}"""
    )
    /**
     * One form body per request to /token, appended on the server's thread.
     */
    private val tokenForms = mutableListOf<String>()
    /**
     * Each logout request, recorded as its method followed by its Authorization header.
     */
    private val logouts = mutableListOf<String>()
    /**
     * Volatile because the test thread sets it while the entitlements handler reads it on the
     * server's thread.
     */
    @Volatile private var revoked = false

    /**
     * Closes the shared app after every test; tests that build their own RunningApp close it
     * through use.
     */
    @After
    fun stop() = app.close()

    @Test
    fun signInReturnsThroughTheLoginSchemeAndARevokedSessionLogsOut() {
        // Builds an unsigned JWT: header and claims are each base64url-encoded without padding and
        // joined by dots, followed by a fixed "sig" segment.
        fun jwt(claims: String) = listOf("""{"alg":"none"}""", claims)
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"
        // exp is given in seconds, one hour (3600) past now, so the ID token stays unexpired for
        // the whole test.
        val idToken = jwt("""{"sub":"reader-1","email":"reader@example.org","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
        // Answers with a JWT whose entitlements claim holds "premium" only when the bearer is the
        // ID token; once revoked is set, it answers 401 with the richie-logout header.
        app.serve("/entitlements") { exchange ->
            if (revoked) exchange.responseHeaders.add("richie-logout", "1")
            val signedIn = exchange.requestHeaders.getFirst("Authorization") == "Bearer $idToken"
            if (revoked) 401 to "" else 200 to """{"token":"${jwt("""{"entitlements":[${if (signedIn) "\"premium\"" else ""}]}""")}"}"""
        }
        app.serve("/logout") { exchange ->
            synchronized(logouts) { logouts += "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("Authorization")}" }
            200 to ""
        }
        // Records the token exchange and returns access, ID and refresh tokens that expire in 3600
        // seconds.
        app.serve("/token") { exchange ->
            synchronized(tokenForms) { tokenForms += exchange.requestBody.readBytes().decodeToString() }
            200 to """{"access_token":"access-1","id_token":"$idToken","refresh_token":"refresh-1","expires_in":3600}"""
        }
        val controller = app.launch()
        val activity = controller.get()
        // Read after launch; the !! fails the test if the provider is not yet set.
        val loginState = Provider.async!!.loginStateProvider
        assertFalse(loginState.isUserLoggedIn)

        (Provider.navigationCoordinator.value as NavigationCoordinator).showModalSignInView(emptyMap())
        // The sign-in view starts the authorization URL as an activity, and waitFor polls until
        // the shadow reports it.
        val authorization = waitFor("the browser") { shadowOf(activity).nextStartedActivity }.data!!
        assertEquals("/authorize", authorization.path)

        // The identity provider sends the browser back to the app's login scheme with a code.
        val redirect = Uri.parse(authorization.getQueryParameter("redirect_uri")).buildUpon()
            .appendQueryParameter("code", "code-1").build()
        // The redirect_uri from the authorization request uses the app's own login scheme, so
        // delivering it by newIntent stands for the browser's return.
        assertEquals(activity.getString(R.string.m_login_url_scheme), redirect.scheme)
        controller.newIntent(Intent(Intent.ACTION_VIEW, redirect))

        // takeIf turns false into null, so waitFor keeps polling until the user is signed in.
        waitFor("signed in") { loginState.isUserLoggedIn.takeIf { it } }
        // single() also requires that exactly one token exchange took place.
        assertTrue(tokenForms.single().contains("code=code-1"))
        // The return is the app's own link: it opens nothing else (no browser hands it back).
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Settings show the signed-in user by the name that the login gives.
        waitFor("the user's name in settings") {
            // The settings list names the user by the email claim of the ID token, following the
            // username path ["email"].
            views(activity.findViewById(R.id.settings_recycler_view)!!).filterIsInstance<TextView>().firstOrNull { it.text == "reader@example.org" }
        }

        val entitlements = Provider.async!!.entitlementsProvider!!
        // "premium" appears only when the entitlements request carries the ID token as its bearer.
        waitFor("the user's entitlements") { entitlements.currentEntitlements.takeIf { it == listOf("premium") } }

        // The entitlements server no longer knows the session: the app signs the user out.
        revoked = true
        // Forces a fetch at once, whatever the expiry or background state, so the 401 is met
        // without waiting.
        entitlements.refreshEntitlementsIgnoringExpiryAndBackgroundState()
        waitFor("signed out") { (!loginState.isUserLoggedIn).takeIf { it } }
        // Signing out also empties the entitlements.
        assertEquals(emptyList<String>(), entitlements.currentEntitlements)
        // The logout is a POST with the access token, not the ID token, matching "token": "access"
        // in the appconfig.
        assertEquals("POST Bearer access-1", waitFor("the logout request") { synchronized(logouts) { logouts.firstOrNull() } })
    }

    /** Signs in through the login scheme, the identity provider's redirect carrying [query]. */
    private fun signIn(controller: ActivityController<LibraryActivity>, query: String) {
        (Provider.navigationCoordinator.value as NavigationCoordinator).showModalSignInView(emptyMap())
        // Polled in the same way as in the first test; the data is the authorization URL.
        val authorization = waitFor("the browser") { shadowOf(controller.get()).nextStartedActivity }.data!!
        // The query is appended to redirect_uri as raw text, so it must begin with "?".
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(authorization.getQueryParameter("redirect_uri") + query)))
    }

    /**
     * A package list of its own gives this test its own Robolectric configuration, apart from the
     * other tests here.
     */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.oauth2usernamepathtest"])
    fun settingsNameTheUserByTheFirstEmailThatTheUsernamePathIndexes() {
        // The username path ["emails", 0] indexes into an array claim; this app has no logout
        // request.
        RunningApp("""{"entitlements_url": "BASE/entitlements", "is_user_login_enabled": true, "tabs_configuration": [{"identifier": "_settings_", "name": "Settings"}],
            "oauth2": {"flow": {"type": "pkce"}, "client_id": "app", "username": {"token": "id", "path": ["emails", 0]},
            "scope": "openid", "authorization_url": "BASE/authorize", "token_url": "BASE/token"}}""").use { running ->
            val idToken = jwt("""{"sub":"reader-1","emails":["reader@example.org"],"exp":${System.currentTimeMillis() / 1000 + 3600}}""")
            running.serve("/entitlements") { 200 to """{"token":"${jwt("""{"entitlements":[]}""")}"}""" }
            // This token response has no refresh token.
            running.serve("/token") { 200 to """{"access_token":"access-1","id_token":"$idToken","expires_in":3600}""" }
            val controller = running.launch()
            signIn(controller, "?code=code-1")
            waitFor("the user's name in settings") {
                views(controller.get().findViewById(R.id.settings_recycler_view)!!).filterIsInstance<TextView>().firstOrNull { it.text == "reader@example.org" }
            }
        }
    }

    @Test
    fun aSignInThatFailsAfterASignInTakesTheEntitlementsAway() {
        // This ID token has no email claim.
        val idToken = jwt("""{"sub":"reader-1","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
        app.serve("/entitlements") { exchange ->
            val signedIn = exchange.requestHeaders.getFirst("Authorization") == "Bearer $idToken"
            200 to """{"token":"${jwt("""{"entitlements":[${if (signedIn) "\"premium\"" else ""}]}""")}"}"""
        }
        app.serve("/token") { 200 to """{"access_token":"access-1","id_token":"$idToken","expires_in":3600}""" }
        // The entitlements server answers at once, without the revoked switch.
        val controller = app.launch()
        val entitlements = Provider.async!!.entitlementsProvider!!
        signIn(controller, "?code=code-1")
        waitFor("the user's entitlements") { entitlements.currentEntitlements.takeIf { it == listOf("premium") } }

        // The next sign-in comes back without a code: the stored tokens are gone, and the entitlements follow.
        signIn(controller, "?error=access_denied")
        // Signing in again without a code clears the stored tokens, so the entitlements request no
        // longer carries the ID token.
        waitFor("no entitlements") { entitlements.currentEntitlements.takeIf { it.isEmpty() } }
    }
}
