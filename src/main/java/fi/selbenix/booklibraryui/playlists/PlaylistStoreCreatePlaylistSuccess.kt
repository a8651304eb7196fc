/*
 * Adapts a PlaylistResponse callback to the create-playlist SingleEmitter, passing each response
 * on unchanged through onSuccessIfNotDisposed and returning Unit.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreCreatePlaylistSuccess`(private val receiver: SingleEmitter<PlaylistResponse>) :
    Function1<PlaylistResponse, Unit> {
  override operator fun invoke(response: PlaylistResponse) {
    receiver.onSuccessIfNotDisposed(response)
  }
}
