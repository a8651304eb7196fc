/*
 * Completes the delete-playlist SingleEmitter of Unit by passing the received Unit on through
 * onSuccessIfNotDisposed.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreDeletePlaylistSuccess`(private val receiver: SingleEmitter<Unit>) : Function1<Unit, Unit> {
  override operator fun invoke(it: Unit) {
    receiver.onSuccessIfNotDisposed(it)
  }
}
