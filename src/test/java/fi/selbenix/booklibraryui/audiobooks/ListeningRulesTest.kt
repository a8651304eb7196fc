package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.viewmodel.DownloadState
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.Guid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Rules the listening jobs rest on: which table-of-contents entry plays on when the toc changes (a
 * playlist edited, a podcast filter changed) and which entry follows it, and which playlist track a
 * row of the playlist screen stands for when it is dragged.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ListeningRulesTest {
    private fun guid(n: Int) = Guid.newGuid("00000000-0000-4000-8000-00000000000$n")!!

    /** A toc of one-minute entries of the tracks numbered [tracks], in this order. */
    private fun toc(vararg tracks: Int) = Toc("book", null, null, AudiobookInfo("Book", "Writer", false),
        tracks.mapIndexed { index, n -> TocEntry(60, "Track $n", null, index, n, guid(n), null, null, false) })

    @Test
    fun thePlayingEntryIsFoundAgainInAnUpdatedTocAndTheNextEntryFollowsIt() {
        // Track 1 stands twice in the toc; its second copy plays.
        val old = toc(1, 2, 1)
        val playing = old.entries[2]
        assertEquals(2, old.indexOf(playing))
        // Both copies moved to the top: the second one plays on. One copy left: that one. None left: nothing.
        assertEquals(1, findOldEntryFromUpdatedToc(old, toc(1, 1, 2), playing)?.index)
        assertEquals(1, findOldEntryFromUpdatedToc(old, toc(2, 1), playing)?.index)
        assertNull(findOldEntryFromUpdatedToc(old, toc(2), playing))
        assertEquals(old.entries[1], old.nextTocEntry(old.entries[0]))
        assertNull(old.nextTocEntry(playing))
    }

    @Test
    fun aPlaylistRowStandsForItsOwnTrackWhenAnEarlierTrackHasNoRow() {
        // The playlist holds tracks 1 to 4; track 2's album is not in the music composition, so the screen
        // shows the header and the rows of tracks 1, 3 and 4, each with its index in the playlist.
        val cover = CoverInfo.empty
        fun row(n: Int) = PlaylistViewModelItem.Track("Track $n", null, cover, guid(n), guid(9), n - 1, false)
        val screen = PlaylistViewModel(listOf(PlaylistViewModelItem.Header("Evening", cover, DownloadState.NotDownloaded, true),
            row(1), row(3), row(4)), PlaylistViewModel.State.Editing(false), 1)
        assertEquals(listOf(-1, 0, 2, 3), (0..3).map(screen::playlistIndexForViewModelIndex))
    }
}
