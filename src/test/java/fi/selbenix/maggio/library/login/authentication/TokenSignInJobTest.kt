/*
 * Launches the app with login through an authentication page, an entitlements URL and a logout
 * request configured, and with settings as its only tab. It then walks two users in turn through
 * signing in and out from the settings list. The fake entitlements endpoint answers only tokens it
 * knows, and each answer issues a new token registered for the same user, so a refresh with that
 * token is also accepted. Each round clicks sign-in, checks the browser intent and delivers the
 * return link. It then waits for the login state, the entitlements and the display name, signs
 * out, and checks that the entitlements are cleared and that a bearer logout request arrived.
 */
package fi.selbenix.maggio.library.login.authentication

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.waitFor
import java.util.Base64
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sign-in through the appconfig's authentication page without OAuth2: the page sends the browser
 * back with the user's login token and display name; the app asks the entitlements with that token,
 * shows the user signed in in settings, and signs out from there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class TokenSignInJobTest {
    private val app = RunningApp(
        """{"entitlements_url": "BASE/entitlements", "authentication_url": "BASE/signin", "is_user_login_enabled": true,
            "logout_http_request": {"url": "BASE/logout", "token": "auto"}, "analytics_configuration": {},
            "tabs_configuration": [{"identifier": "_settings_", "name": "Settings"}]}"""
    )

    @After
    fun stop() = app.close()

    /**
     * Collects every TextView in the tree, depth first, so that buttons and the user's name can be
     * found by their text.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theReturnedTokenSignsTheUserInUntilSignOut() {
        // Builds an unsigned token: the header and the claims are each URL-safe, unpadded Base64,
        // followed by a fixed signature segment.
        fun jwt(claims: String) = listOf("""{"alg":"none"}""", claims)
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"
        // The lists and maps filled by the serve handlers are synchronized wrappers, because the
        // handlers and the test may touch them from different threads.
        val asked = Collections.synchronizedList(mutableListOf<String?>())
        // Maps each token the endpoint will accept to its user; the test adds login tokens, and
        // the handler adds the tokens it issues.
        val issued = Collections.synchronizedMap(mutableMapOf<String?, String>())
        val logouts = Collections.synchronizedList(mutableListOf<String?>())
        // Strips "Bearer " from the Authorization header and records the token; any token not in
        // issued gets a 401.
        app.serve("/entitlements") { exchange ->
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").also { asked += it }
            // The login token, or the entitlements token that a refresh gave, names the user.
            val user = issued[token]
            // The issued token claims the same sub plus the "premium" entitlement, and is
            // registered so that a later request using it also succeeds.
            if (user == null) 401 to "" else 200 to """{"token":"${jwt("""{"sub":"$user","entitlements":["premium"]}""").also { issued[it] = user }}"}"""
        }
        // Records the raw Authorization header of each logout call.
        app.serve("/logout") { exchange -> logouts += exchange.requestHeaders.getFirst("Authorization"); 200 to "" }
        val controller = app.launch()
        val activity = controller.get()
        val loginState = Provider.async!!.loginStateProvider
        val settings = { texts(activity.findViewById(R.id.settings_recycler_view)!!) }

        // Runs two rounds, so the second user signs in after the first has signed out, which shows
        // that sign-out leaves the app ready for another sign-in.
        for ((user, name) in listOf("reader-1" to "Reader One", "reader-2" to "Reader Two")) {
            val loginToken = jwt("""{"sub":"$user"}""").also { issued[it] = user }
            waitFor("the sign-in button") { settings().firstOrNull { it.text == activity.getString(R.string.ui_sign_in_button_title) } }.performClick()
            // The click must start an activity whose data is the configured authentication URL
            // under the test server's base.
            assertEquals("${app.base}/signin", waitFor("the sign-in page") { shadowOf(activity).nextStartedActivity }.dataString)

            // The sign-in page sends the browser back to the app with the user's token and name.
            val scheme = activity.getString(R.string.m_login_url_scheme)
            // The return link uses the app's scheme with host "login", a token and a display name;
            // the name is URI-encoded because it contains a space.
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://login?token=$loginToken&displayname=${Uri.encode(name)}")))
            waitFor("signed in") { loginState.isUserLoggedIn.takeIf { it } }
            waitFor("the user's entitlements") { Provider.async!!.entitlementsProvider!!.currentEntitlements.takeIf { it == listOf("premium") } }
            // The login token itself is what was first sent to the entitlements endpoint.
            assertTrue(asked.contains(loginToken))
            waitFor("the signed-in group") { settings().firstOrNull { it.text == name } }

            waitFor("the sign-out button") { settings().firstOrNull { it.text == activity.getString(R.string.ui_sign_out_button_title) } }.performClick()
            waitFor("signed out") { (!loginState.isUserLoggedIn).takeIf { it } }
            // Signing out leaves an empty entitlement list.
            assertEquals(emptyList<String>(), Provider.async!!.entitlementsProvider!!.currentEntitlements)
            // Waits until a logout request arrives carrying a bearer token.
            waitFor("the logout request") { logouts.lastOrNull()?.takeIf { it.startsWith("Bearer ") } }
        }
    }
}
