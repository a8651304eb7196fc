package fi.selbenix.booklibraryui

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.common.Guid
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.online
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.Provider as AppProvider
import fi.selbenix.maggio.library.waitFor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Base64

/**
 * The running app with a books library (the books config on the appconfig) that holds one freely available
 * [book] of [metadata]; the book service answers its download info with [downloadInfo] (given the server's base).
 */
internal fun bookApp(book: String, metadata: String, config: String = "", downloadInfo: (String) -> String): RunningApp {
    val running = RunningApp("""{"tabs_configuration":[{"identifier":"front","name":"Front"}],"books":{},$config
        |"analytics_configuration":{},"ads_identifier":"books","composition_prefix_url":"BASE/compositions",
        |"book_prefix_url":"BASE/books","app_content_compositions":["front"]}""".trimMargin())
    val served = mapOf(
        "/compositions/front.json" to """{"data":{"book_lists":[],"compositions":[{"name":"front","members":[]}],
            "books":{},"podcast_series":{},"podcast_episodes":{}}}""",
        "/books/metadata" to """{"data":{"books":[{"guid":"$book","cover_width":300,"cover_height":300,
            "is_freely_available":true,$metadata}],"albums":[],"playlists":[],"podcast_episodes":[],"not_found":[]}}""",
        "/books/$book.json" to """{"data":{"cover_url":"${running.base}/covers/c.png","version":1,"kind":"book",${downloadInfo(running.base)}}}""",
    )
    listOf("/compositions", "/books").forEach { path ->
        running.serve(path) { exchange -> served[exchange.requestURI.path]?.let { 200 to it } ?: (404 to "") }
    }
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
    online()
    return running
}

/** The appconfig entries of the app's OAuth2 login and entitlements, through which [launchSignedIn] signs the user in. */
internal const val SIGN_IN_CONFIG = """"oauth2":{"flow":{"type":"pkce"},"client_id":"app","scope":"openid",
    "authorization_url":"BASE/authorize","token_url":"BASE/token"},"entitlements_url":"BASE/entitlements","""

/** Opens the app and then signs the user in, as the app's OAuth2 login does (the appconfig holds [SIGN_IN_CONFIG]). */
internal fun RunningApp.launchSignedIn(): ActivityController<LibraryActivity> {
    val jwt = listOf("""{"alg":"none"}""", """{"sub":"reader-1","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
        .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"
    serve("/token") { 200 to """{"access_token":"access-1","id_token":"$jwt","refresh_token":"refresh-1","expires_in":3600}""" }
    serve("/entitlements") { 200 to """{"token":"$jwt"}""" }
    val controller = launch()
    (AppProvider.navigationCoordinator.value as NavigationCoordinator).showModalSignInView(emptyMap())
    val authorization = waitFor("the browser") { shadowOf(controller.get()).nextStartedActivity }.data!!
    controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(authorization.getQueryParameter("redirect_uri"))
        .buildUpon().appendQueryParameter("code", "code-1").build()))
    waitFor("the entitlements token") { AppProvider.static.userProfile.tokenAuthorization }
    return controller
}

/** Opens the app (unless [launched]) and, as UniversalLinkOpener.openBook does with a book link, the book's details; gives their buttons. */
internal fun RunningApp.openBookDetails(book: String, launched: ActivityController<LibraryActivity> = launch()): Pair<LibraryActivity, BooklibraryuiDetailCoverHeaderBinding> {
    val activity = launched.get()
    waitFor("the books library") { BooksGateway.bookLibraryController() }.openBooksView(BooksView.Detail.Book(Guid.newGuid(book)!!))
    fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    return activity to waitFor("the book's details") {
        fragments(activity.supportFragmentManager).filterIsInstance<BookDetailsFragment>().firstOrNull()?.view
            ?.let { DataBindingUtil.getBinding<BooklibraryuiFragmentBookDetailsBinding>(it) }
            ?.booklibraryuiDetailCoverHeaderContainer
    }
}

/** [seconds] of 8 kHz mono 8-bit PCM silence as a WAV file: audio that the app's players play under Robolectric. */
internal fun wav(seconds: Int): ByteArray = java.io.ByteArrayOutputStream().apply {
    fun int(v: Int, bytes: Int) = repeat(bytes) { write((v shr (8 * it)) and 0xff) }
    val length = 8000 * seconds
    write("RIFF".toByteArray()); int(36 + length, 4); write("WAVEfmt ".toByteArray())
    int(16, 4); int(1, 2); int(1, 2); int(8000, 4); int(8000, 4); int(1, 2); int(8, 2)
    write("data".toByteArray()); int(length, 4); write(ByteArray(length) { 0x7f })
}.toByteArray()

/** The views under [view] that show [text]. */
internal fun textViews(view: android.view.View, text: String): List<android.widget.TextView> =
    listOfNotNull((view as? android.widget.TextView)?.takeIf { it.text?.toString() == text && it.isShown }) +
        ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { textViews(group.getChildAt(it), text) } } ?: emptyList())
