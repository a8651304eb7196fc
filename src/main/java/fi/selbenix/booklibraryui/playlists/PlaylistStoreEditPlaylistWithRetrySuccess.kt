/*
 * Wraps a PlaylistResponse SingleEmitter as a Function1 so each response is passed on unchanged
 * through onSuccessIfNotDisposed.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreEditPlaylistWithRetrySuccess`(private val receiver: SingleEmitter<PlaylistResponse>) :
    Function1<PlaylistResponse, Unit> {
  override operator fun invoke(response: PlaylistResponse) {
    receiver.onSuccessIfNotDisposed(response)
  }
}
