package fi.selbenix.booklibraryui.playlists

import android.content.ComponentName
import android.content.Intent
import android.graphics.PixelFormat
import android.media.session.MediaSession
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v4.media.session.MediaSessionCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.AudioPlayerGateway
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.PlaylistAdapter
import fi.selbenix.booklibraryui.adapters.PlaylistViewHolder
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlaybackJobTest
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerService
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.fragments.AddToPlaylistFragment
import fi.selbenix.booklibraryui.fragments.PlaylistFragment
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.Guid
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.online
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.waitFor
import fi.selbenix.booklibraryui.wav
import fi.selbenix.booklibraryui.SIGN_IN_CONFIG
import fi.selbenix.booklibraryui.launchSignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J11 playlists: a signed-in user's playlists live on the playlist service of the books config's
 * playlist_prefix_url (track metadata at its /tracks); the library's playlist screens read and change them
 * there. Each test runs in a sandbox of its own (the app starts once per sandbox).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class PlaylistJobTest {
    private val playlist = "5b6c7d8e-1a2b-4c3d-8e4f-0a1b2c3d4e5f"
    private val tracks = listOf("9e8d7c6b-5a49-4382-b1c0-d9e8f7a6b5c4", "8d7c6b5a-4938-4271-a0bf-c8d7e6f5a4b3", "7c6b5a49-3827-4160-9fae-b7c6d5e4f3a2")
    private val album = "7a6b5c4d-3e2f-4a1b-9c8d-7e6f5a4b3c2d"

    /** What the playlist service was asked to store: each POST's path and body. */
    private val posts = mutableListOf<String>()

    /**
     * The app with a signed-in user (through the app's OAuth2 login and entitlements) whose playlist
     * "Evening" holds the first two tracks; the service stores each edit as the next revision.
     */
    private fun signedIn(test: (RunningApp, LibraryActivity) -> Unit) = RunningApp("""{"analytics_configuration":{},
        "books":{},"playlist_prefix_url":"BASE/playlists","ads_identifier":"ads-1","composition_prefix_url":"BASE/compositions",
        $SIGN_IN_CONFIG"book_prefix_url":"BASE/books","app_content_compositions":["front"],
        "tabs_configuration":[{"identifier":"front","name":"Front"}]}""").use { app ->
        online()
        var stored = """{"playlistId":"$playlist","name":"Evening","tracks":["${tracks[0]}","${tracks[1]}"],"revision":1,"editable":true,"changedAt":"2026-12-15T10:00:00Z"}"""
        app.serve("/dist/ads/") { 404 to "" }
        // The "_music" composition holds the album of the playlist's tracks.
        app.serve("/compositions/") { exchange -> 200 to """{"data":{"book_lists":[],"compositions":[{"name":"front","members":[]}],
            "books":{${if (!exchange.requestURI.path.endsWith("/_music.json")) "" else """"$album":{"title":"Songs","guid":"$album",
            "cover_width":300,"cover_height":300,"kind":"album","audio":{"items":[${tracks.joinToString { """{"title":"Song $it","artist":"A. Singer","guid":"$it"}""" }}]}}"""}},
            "podcast_series":{},"podcast_episodes":{}}}""" }
        app.serve("/playlists") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val path = exchange.requestURI.path
            if (exchange.requestMethod == "POST" && path != "/playlists/tracks") synchronized(posts) { posts += "$path $body" }
            when (path) {
                "/playlists/by-user" -> 200 to """{"playlists":[$stored]}"""
                "/playlists/$playlist" -> 200 to Regex("\"tracks\":\\[[^]]*]").find(body)!!.value.let { edited ->
                    stored.replace(Regex("\"tracks\":\\[[^]]*]"), edited).replace("\"revision\":1", "\"revision\":2").also { stored = it }
                }
                "/playlists/tracks" -> 200 to """{"data":[${tracks.joinToString { """{"title":"Song $it","guid":"$it",
                    "pkgs":{"richie-clear-1":{"url":"${app.base}/audio/$it.wav","duration":60.0,"length":480044,"audio_format":1}}}""" }}]}"""
                else -> 404 to ""
            }
        }
        test(app, app.launchSignedIn().get())
    }

    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private inline fun <reified T : Fragment> LibraryActivity.shown(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull { it.view != null }

    /** The service was asked to store the playlist with [order] as an edit of revision 1. */
    private fun assertEdited(order: List<String>) {
        val edit = waitFor("the edit at the service") { synchronized(posts) { posts.firstOrNull() } }
        assertEquals("/playlists/$playlist", edit.substringBefore(' '))
        assertTrue(edit, edit.contains("\"tracks\":[${order.joinToString(",") { "\"$it\"" }}]") && edit.contains("\"previousRevision\":1"))
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.playlistjobtest.add"])
    fun theAddToPlaylistScreenListsTheUsersPlaylistAndAddsTheTrackToIt() = signedIn { _, activity ->
        // As an album track's "add to playlist" opens it.
        BooksGateway.bookLibraryController().openFragmentInCurrentTab(AddToPlaylistFragment.create(Guid.newGuid(album)!!, Guid.newGuid(tracks[2])!!))
        val rows = waitFor("the user's playlist on the add-to-playlist screen") {
            activity.shown<AddToPlaylistFragment>()?.view?.findViewById<RecyclerView>(R.id.booklibraryui_add_to_playlist_recycler_view)
                ?.takeIf { it.childCount == 2 }
        }
        val evening = rows.getChildAt(1)
        assertEquals("Evening", DataBindingUtil.getBinding<BooklibraryuiAddToPlaylistItemBinding>(evening)!!.booklibraryuiAddToPlaylistItemTitle.text)
        // The "New playlist" row's cover stands beside its title, not over it.
        DataBindingUtil.getBinding<BooklibraryuiAddToPlaylistItemBinding>(rows.getChildAt(0))!!.run {
            assertTrue("the cover over the title", booklibraryuiAddToPlaylistItemCoverContainer.right <= booklibraryuiAddToPlaylistItemTitle.left)
        }
        evening.performClick()
        assertEdited(tracks)
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.playlistjobtest.copy"])
    fun aTrackAddedTwiceLosesTheCopyThatIsRemoved() = signedIn { _, activity ->
        // The add-to-playlist screen adds the first track again, at the end (as the service stores it).
        val store = waitFor("the playlist store") { Provider.playlistStore.get() }
        val stored = waitFor("the user's playlist") { store.playlist(Guid.newGuid(playlist)!!) }
        store.editPlaylist(stored.guid, PlaylistEdit.edit(stored.tracks + stored.tracks[0], stored.name, stored.revision)).subscribe()
        val twice = waitFor("the playlist with the track twice") { store.playlist(stored.guid)?.takeIf { it.revision == 2 } }
        BooksGateway.bookLibraryController().openFragmentInCurrentTab(PlaylistFragment.create(twice))
        val rows = waitFor("the playlist's tracks") {
            activity.shown<PlaylistFragment>()?.view?.findViewById<RecyclerView>(R.id.booklibraryuiPlaylistRecyclerView)?.takeIf { it.adapter?.itemCount == 4 }
        }
        waitFor("the playlist bar's edit button") { activity.shown<PlaylistFragment>()?.view?.findViewById<TextView>(R.id.booklibraryui_action_bar_playlist_edit_button) }.performClick()
        // Editing, the last row's remove button: the copy at the end goes, the first copy stays first.
        val last = rows.adapter!!.let { adapter -> adapter.createViewHolder(rows, adapter.getItemViewType(3)).also { adapter.bindViewHolder(it, 3) } }
        (last as PlaylistViewHolder.Track).binding.booklibraryuiDetailMusicItemRemove.performClick()
        assertEquals(stored.tracks, (rows.adapter as PlaylistAdapter).viewModel!!.items.filterIsInstance<PlaylistViewModelItem.Track>().map { it.guid })
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.playlistjobtest.stale"])
    fun anEditOfAStaleRevisionIsRetriedOnTheLatestOneOrRecreatesAPlaylistThatIsGone() = signedIn { app, _ ->
        val store = waitFor("the playlist store") { Provider.playlistStore.get() }
        val stored = waitFor("the user's playlist") { store.playlist(Guid.newGuid(playlist)!!) }
        // Another device has stored revision 2: the service refuses an edit of any other revision.
        val latest = """{"playlistId":"$playlist","name":"Evening","tracks":["${tracks[0]}"],"revision":2,"editable":true,"changedAt":"2026-12-15T12:00:00Z"}"""
        var list = latest
        val created = "6c7d8e9f-2b3c-4d5e-9f60-1b2c3d4e5f6a"
        val sent = mutableListOf<String>()
        app.serve("/playlists/by-user") { 200 to """{"playlists":[$list]}""" }
        app.serve("/playlists/$playlist") { exchange -> val body = exchange.requestBody.readBytes().decodeToString().also { synchronized(sent) { sent += it } }
            if (body.contains("\"previousRevision\":2")) 200 to latest.replace("\"revision\":2", "\"revision\":3") else 400 to "" }
        app.serve("/playlists/create") { exchange -> synchronized(sent) { sent += "create " + exchange.requestBody.readBytes().decodeToString() }
            200 to latest.replace(playlist, created).replace("\"revision\":2", "\"revision\":1") }
        val edit = PlaylistEdit.edit(stored.tracks.reversed(), stored.name, stored.revision)
        store.editPlaylist(stored.guid, edit).subscribe({}, {})
        waitFor("the edit retried on revision 2") { store.playlist(stored.guid)?.takeIf { it.revision == 3 } }
        // (A refused request is sent once more with a new token before the edit gives up on it.)
        assertEquals(listOf(1, 1, 2), synchronized(sent) { sent.take(3).map { Regex("\"previousRevision\":(\\d+)").find(it)!!.groupValues[1].toInt() } })
        // The playlist has since been deleted elsewhere: the refused edit creates it anew.
        list = ""
        store.editPlaylist(stored.guid, edit).subscribe({}, {})
        waitFor("the playlist created anew") { store.playlist(Guid.newGuid(created)!!) }
        val create = synchronized(sent) { sent.last() }
        assertTrue(create, create.startsWith("create") && create.contains("\"tracks\":[\"${tracks[1]}\",\"${tracks[0]}\"]"))
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.playlistjobtest.play"],
        shadows = [AudiobookPlaybackJobTest.SessionRelay.Commands::class, AudiobookPlaybackJobTest.SessionRelay.Metadata::class])
    fun aReorderedPlaylistReachesTheServiceAndItsListenButtonPlaysTheNewFirstTrack() = signedIn { app, activity ->
        // A minute of silence (every byte below 0x80, as the server answers text).
        val wav = wav(60).toString(Charsets.US_ASCII)
        val fetched = mutableListOf<String>()
        app.serve("/audio") { exchange -> synchronized(fetched) { fetched += exchange.requestURI.path }; 200 to wav }
        val context = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(AudiobookPlayerService::class.java)
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, AudiobookPlayerService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        AudiobookPlaybackJobTest.SessionRelay.session = AudiobookPlayerService::class.java.getDeclaredField("mediaSession")
            .apply { isAccessible = true }.get(service).let { (it as MediaSessionCompat).mediaSession as MediaSession }
        val states = mutableListOf<AudioPlayerGateway.StateContainer>()
        BooksGateway.bookLibraryController().audioPlayerGateway.state.subscribe { states += it }

        // The user moves the second track to the top, as the playlist screen commits a reorder.
        val store = waitFor("the playlist store") { Provider.playlistStore.get() }
        val stored = waitFor("the user's playlist") { store.playlist(Guid.newGuid(playlist)!!) }
        store.editPlaylist(stored.guid, PlaylistEdit.edit(stored.tracks.reversed(), stored.name, stored.revision)).subscribe()
        val reordered = waitFor("the reordered playlist") { store.playlist(stored.guid)?.takeIf { it.revision == 2 } }
        assertEdited(tracks.take(2).reversed())

        // As the user's library opens a playlist (openDetailFragment): it lists its tracks in the new order (from the
        // "_music" composition), and its listen button plays the new first track.
        BooksGateway.bookLibraryController().openFragmentInCurrentTab(PlaylistFragment.create(reordered))
        val rows = waitFor("the playlist's header and tracks") {
            activity.shown<PlaylistFragment>()?.view?.findViewById<RecyclerView>(R.id.booklibraryuiPlaylistRecyclerView)?.takeIf { it.adapter?.itemCount == 3 }
        }
        fun texts(view: View): List<String> = (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }
            ?: listOfNotNull((view as? TextView)?.text?.toString())
        // The track rows as the list binds them (below the tall header, which fills the list's height).
        val trackRows = rows.adapter!!.let { adapter -> (1..2).map { adapter.createViewHolder(rows, adapter.getItemViewType(it)).also { holder -> adapter.bindViewHolder(holder, it) }.itemView } }
        waitFor("the tracks' titles in the new order") {
            trackRows.map { texts(it).filter { t -> t.startsWith("Song ") } }.takeIf { it == listOf(listOf("Song ${tracks[1]}"), listOf("Song ${tracks[0]}")) }
        }
        waitFor("the playlist's listen button") {
            DataBindingUtil.getBinding<BooklibraryuiDetailCoverHeaderBinding>(rows.getChildAt(0))?.bookDetailsListenButton?.takeIf { it.isShown }
        }.performClick()
        val playerIntent = waitFor("the player activity") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == AudiobookPlayerActivity::class.java.name }
        }
        Robolectric.buildActivity(AudiobookPlayerActivity::class.java, playerIntent).setup()
        val playing = waitFor("playback") { states.firstOrNull { it.state == AudioPlayerGateway.StateContainer.State.Playing } }
        assertEquals(Guid.newGuid(playlist), (playing as AudioPlayerGateway.StateContainer.Audiobook).guid)
        assertEquals("/audio/${tracks[1]}.wav", synchronized(fetched) { fetched.first() })
    }

    @Test
    @Config(instrumentedPackages = ["fi.selbenix.playlistjobtest.edit"])
    fun thePlaylistScreensEditAndDoneInTheHostsBarSaveARemovalAndANewPlaylist() = signedIn { app, _ ->
        val store = waitFor("the playlist store") { Provider.playlistStore.get() }
        fun open(screen: PlaylistFragment) = screen.also { BooksGateway.bookLibraryController().openFragmentInCurrentTab(it) }
        fun PlaylistFragment.button(id: Int) = waitFor("the playlist bar's button") { view?.findViewById<TextView>(id) }
        val screen = open(PlaylistFragment.create(waitFor("the user's playlist") { store.playlist(Guid.newGuid(playlist)!!) }))
        val rows = waitFor("the playlist's tracks") {
            screen.view?.findViewById<RecyclerView>(R.id.booklibraryuiPlaylistRecyclerView)?.takeIf { it.adapter?.itemCount == 3 }
        }
        // The page is opaque and its list starts below its action bar.
        waitFor("the list below the playlist's action bar") {
            screen.view?.findViewById<View>(R.id.booklibrary_custom_action_bar)?.takeIf { it.height > 0 && rows.top >= it.bottom }
        }
        assertEquals(PixelFormat.OPAQUE, screen.requireView().background?.opacity)
        // A track row is as tall as its cover and texts, not the list.
        rows.scrollToPosition(2)
        val row = waitFor("the last track's row") { rows.findViewHolderForAdapterPosition(2)?.itemView?.takeIf { it.height > 0 } }
        assertTrue("${row.height} of ${rows.height}", row.height < rows.height / 3)
        val edit = screen.button(R.id.booklibraryui_action_bar_playlist_edit_button)
        edit.performClick()
        assertEquals("Done", edit.text)
        assertTrue(screen.button(R.id.booklibraryui_action_bar_playlist_cancel_button).isShown)
        // The first track row, as the list binds it in edit mode: its remove button, then Done.
        val first = rows.adapter!!.let { adapter -> adapter.createViewHolder(rows, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) } }
        (first as PlaylistViewHolder.Track).binding.booklibraryuiDetailMusicItemRemove.performClick()
        edit.performClick()
        assertEdited(listOf(tracks[1]))

        // A new playlist of one track, as the add-to-playlist screen's "new playlist" row opens it: Done saves it.
        val created = "6c7d8e9f-2b3c-4d5e-9f60-1b2c3d4e5f6a"
        app.serve("/playlists/create") { exchange -> synchronized(posts) { posts += exchange.requestBody.readBytes().decodeToString() }
            200 to """{"playlistId":"$created","name":"Playlist","tracks":["${tracks[2]}"],"revision":1,"editable":true,"changedAt":"2026-12-15T11:00:00Z"}""" }
        open(PlaylistFragment.create(Guid.newGuid(tracks[2])!!)).button(R.id.booklibraryui_action_bar_playlist_edit_button).performClick()
        waitFor("the new playlist in the store") { store.playlist(Guid.newGuid(created)!!) }
        assertTrue(posts.toString(), synchronized(posts) { posts.last() }.contains("\"tracks\":[\"${tracks[2]}\"]"))
    }
}
