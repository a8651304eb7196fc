/*
 * Asks the package manager of the app under test how intents route. The launch intent and the
 * OAuth redirect both land on LibraryActivity, and media-button and media-browser intents find
 * their services. activityFor limits each query to the app's own package, so no other package can
 * answer.
 */
package fi.selbenix.maggio.library.standalone

import android.app.Application
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's start, the OAuth return and the media buttons reach the components that handle them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManifestTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun activityFor(intent: Intent): String? =
        context.packageManager.resolveActivity(intent.setPackage(context.packageName), 0)?.activityInfo?.name

    @Test
    fun launcherAndOauthReturnOpenLibraryActivity() {
        val library = "fi.selbenix.maggio.library.ui.LibraryActivity"
        assertEquals(library, context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className)

        // OAuth2LoginSession.makeRedirectUrl: "$urlScheme://oauth/login"
        val scheme = context.getString(R.string.m_login_url_scheme)
        // The query string is no part of the path, so only the scheme, the host oauth and the path
        // /login decide the match.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://oauth/login?code=1"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(library, activityFor(redirect))
        // The same scheme and host with another path resolve to nothing.
        assertEquals(null, activityFor(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://oauth/other"))))
    }

    @Test
    fun mediaButtonsGoToExactlyOneService() {
        // MediaButtonReceiver hands a button to the one service with this action and throws with more.
        val services = context.packageManager.queryIntentServices(
            Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.packageName), 0)
        assertEquals(listOf("fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerService"),
            services.map { it.serviceInfo.name })
        val browsers = context.packageManager.queryIntentServices(
            Intent("android.media.browse.MediaBrowserService").setPackage(context.packageName), 0)
        // Two services take the media browser action, yet only one of them takes media buttons.
        assertEquals(2, browsers.size)
    }
}
