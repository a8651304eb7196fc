/*
 * Checks that the playlist disk store writes playlists under a temporary folder and reads them
 * back keyed by playlist GUID. It also checks that each playlist keeps its track order and that
 * deleting one playlist leaves the rest. Both schedulers are trampoline ones, so save, read and
 * delete run on the calling thread and each blockingGet returns at once.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaylistsDiskStoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Builds a GUID whose last digit is n, so n must be one digit; the !! fails the test if
     * newGuid returns null.
     */
    private fun guid(n: Int) = Guid.newGuid("00000000-0000-0000-0000-00000000000$n")!!

    private fun playlist(n: Int, tracks: List<Guid>) =
        PlaylistResponse(tracks, "List $n", null, null, guid(n), 1, true, Date(1_700_000_000_000))

    @Test
    fun savedPlaylistsReadBackInTheirTrackOrderAndADeletedOneIsGone() {
        val store = PlaylistsDiskStore(folder.newFolder("playlists"), GsonProvider.INSTANCE.defaultGson, Schedulers.trampoline(), Schedulers.trampoline())
        val reordered = listOf(guid(7), guid(5), guid(6))
        // Playlist 1 holds tracks 7, 5 and 6, out of numeric order, so reading them back in that
        // order shows the order was kept.
        store.save(PlaylistsResponse(listOf(playlist(1, reordered), playlist(2, listOf(guid(5)))))).blockingGet()

        assertEquals(reordered, store.read().blockingGet()[guid(1)]?.tracks)

        store.delete(guid(2)).blockingGet()
        assertEquals(setOf(guid(1)), store.read().blockingGet().keys)
    }
}
