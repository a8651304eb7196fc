/*
 * Forwards each PlaylistResponse as-is to the SingleEmitter given at construction, via
 * onSuccessIfNotDisposed; that receiver is the only state it holds.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreEditPlaylistWithRetryRetrySuccessTwo`(private val receiver: SingleEmitter<PlaylistResponse>)
    : Function1<PlaylistResponse, Unit> {
  override operator fun invoke(response: PlaylistResponse) {
    receiver.onSuccessIfNotDisposed(response)
  }
}
