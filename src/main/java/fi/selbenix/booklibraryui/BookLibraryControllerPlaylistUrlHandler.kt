/*
 * Captures a playlist URL and passes it, together with each received playlist store, to
 * BookLibraryController.handlePlaylistUrl.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.playlists.PlaylistStore
import java.net.URL

class BookLibraryControllerPlaylistUrlHandler(
  private val it: URL?,
) : Function1<PlaylistStore?, Any?> {
  override fun invoke(playlistStore: PlaylistStore?): Any? {
    return BookLibraryController.handlePlaylistUrl(this.it, playlistStore)
  }
}
