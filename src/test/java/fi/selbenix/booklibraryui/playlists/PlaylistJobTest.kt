package fi.selbenix.booklibraryui.playlists

import android.content.Intent
import android.net.Uri
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.Guid
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.online
import fi.selbenix.maggio.library.waitFor
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import fi.selbenix.maggio.library.Provider as AppProvider
import fi.selbenix.maggio.library.ui.NavigationCoordinator

/**
 * J11: a signed-in user makes a playlist (as the playlist view saves a new one) and adds an audiobook's track to it
 * as the add-to-playlist view does: both reach the playlist service of the books config's playlist_prefix_url, whose
 * track metadata the playlist's audiobook takes, and the store holds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class, instrumentedPackages = ["fi.selbenix.playlistjobtest"])
class PlaylistJobTest {
    private val playlist = "5b6c7d8e-1a2b-4c3d-8e4f-0a1b2c3d4e5f"
    private val track = "9e8d7c6b-5a49-4382-b1c0-d9e8f7a6b5c4"

    @Test
    fun aSignedInUserMakesAPlaylistAndAddsATrackToIt(): Unit = RunningApp("""{"analytics_configuration":{},
        "books":{},"playlist_prefix_url":"BASE/playlists","ads_identifier":"ads-1","composition_prefix_url":"BASE/compositions",
        "oauth2":{"flow":{"type":"pkce"},"client_id":"app","scope":"openid","authorization_url":"BASE/authorize","token_url":"BASE/token"},
        "entitlements_url":"BASE/entitlements","book_prefix_url":"BASE/books","app_content_compositions":["front"],
        "tabs_configuration":[{"identifier":"front","name":"Front"}]}""").use { app ->
        val jwt = listOf("""{"alg":"none"}""", """{"sub":"reader-1","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"
        online()
        val posts = mutableListOf<String>()
        fun playlist(tracks: String, revision: Int) = """{"playlistId":"$playlist","name":"Evening","tracks":[$tracks],
            "revision":$revision,"editable":true,"changedAt":"2026-12-15T10:00:00Z"}"""
        app.serve("/dist/ads/") { 404 to "" }
        app.serve("/token") { 200 to """{"access_token":"access-1","id_token":"$jwt","refresh_token":"refresh-1","expires_in":3600}""" }
        app.serve("/entitlements") { 200 to """{"token":"$jwt"}""" }
        app.serve("/compositions/") { 200 to """{"data":{"book_lists":[],"compositions":[{"name":"front","members":[]}],
            "books":{},"podcast_series":{},"podcast_episodes":{}}}""" }
        app.serve("/playlists") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            synchronized(posts) { posts += "${exchange.requestMethod} ${exchange.requestURI.path} $body" }
            when (exchange.requestURI.path) {
                "/playlists/by-user" -> 200 to """{"playlists":[]}"""
                "/playlists/create" -> 200 to playlist("", 1)
                "/playlists/$playlist" -> 200 to playlist("\"$track\"", 2)
                "/playlists/tracks" -> 200 to """{"data":[{"title":"Chapter 1","guid":"$track","url":"${app.base}/audio/1.mp3","duration":60}]}"""
                else -> 404 to ""
            }
        }
        val controller = app.launch()
        val activity = controller.get()
        // The user signs in through the app's OAuth2 login; the entitlements then give the books token.
        (AppProvider.navigationCoordinator.value as NavigationCoordinator).showModalSignInView(emptyMap())
        val authorization = waitFor("the browser") { shadowOf(activity).nextStartedActivity }.data!!
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(authorization.getQueryParameter("redirect_uri"))
            .buildUpon().appendQueryParameter("code", "code-1").build()))
        waitFor("the entitlements token") { AppProvider.static.userProfile.tokenAuthorization }

        // A new playlist, saved as the playlist view saves it.
        val store = waitFor("the playlist store") { Provider.playlistStore.get() }
        var created: PlaylistResponse? = null
        store.createPlaylist(PlaylistEdit.new(emptyList(), "Evening")).subscribe({ created = it }, { throw AssertionError(it) })
        waitFor("the new playlist") { created }
        assertTrue(posts.toString(), posts.any { it.startsWith("POST /playlists/create {\"tracks\":[],\"name\":\"Evening\"") })

        // The add-to-playlist view adds a track as an edit of the stored playlist (AddToPlaylistFragment.onDidClickItem).
        val stored = store.playlist(Guid.newGuid(playlist)!!)!!
        store.editPlaylist(stored.guid, PlaylistEdit.edit(stored.tracks + Guid.newGuid(track)!!, stored.name, stored.revision))
            .subscribe({}, { throw AssertionError(it) })
        waitFor("the track in the playlist") { store.playlist(Guid.newGuid(playlist)!!)?.takeIf { it.revision == 2 } }
        assertEquals(listOf(Guid.newGuid(track)), store.playlist(Guid.newGuid(playlist)!!)!!.tracks)
        assertTrue(posts.toString(), posts.any { it.startsWith("POST /playlists/$playlist {\"tracks\":[\"$track\"],\"name\":\"Evening\"") && "\"previousRevision\":1" in it })
    }
}
