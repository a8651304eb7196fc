/*
 * Success callback that passes each PlaylistResponse unchanged to the held SingleEmitter through
 * onSuccessIfNotDisposed; its body matches the other edit success callbacks.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreEditPlaylistWithRetryRetrySuccess`(private val receiver: SingleEmitter<PlaylistResponse>) :
    Function1<PlaylistResponse, Unit> {
  override operator fun invoke(response: PlaylistResponse) {
    receiver.onSuccessIfNotDisposed(response)
  }
}
