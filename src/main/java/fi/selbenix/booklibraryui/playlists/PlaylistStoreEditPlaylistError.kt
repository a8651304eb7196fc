/*
 * Relays each Throwable from an edit-playlist call unchanged to its PlaylistResponse SingleEmitter
 * via onErrorIfNotDisposed.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.rxjava.SingleEmitter

internal class `PlaylistStoreEditPlaylistError`(private val receiver: SingleEmitter<PlaylistResponse>) :
    Function1<Throwable, Unit> {
  override operator fun invoke(e: Throwable) {
    receiver.onErrorIfNotDisposed(e)
  }
}
