/*
 * Passes each PlaylistResponse from an edit-playlist call unchanged to its SingleEmitter through
 * onSuccessIfNotDisposed; the callback itself returns Unit.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreEditPlaylistSuccess`(private val receiver: SingleEmitter<PlaylistResponse>) :
    Function1<PlaylistResponse, Unit> {
  override operator fun invoke(response: PlaylistResponse) {
    receiver.onSuccessIfNotDisposed(response)
  }
}
