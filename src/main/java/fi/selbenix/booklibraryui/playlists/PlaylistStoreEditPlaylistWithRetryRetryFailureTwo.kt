/*
 * Hands each Throwable unchanged to the PlaylistResponse SingleEmitter through
 * onErrorIfNotDisposed, with no filtering or wrapping of the error.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreEditPlaylistWithRetryRetryFailureTwo`(private val receiver: SingleEmitter<PlaylistResponse>) :
    Function1<Throwable, Unit> {
  override operator fun invoke(e: Throwable) {
    receiver.onErrorIfNotDisposed(e)
  }
}
