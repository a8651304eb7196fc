/*
 * Binds a PlaylistStore so each incoming PlaylistResponse is passed to storeResponse along with
 * it.
 */
package fi.selbenix.booklibraryui.playlists

class `PlaylistStoreLambda53`(private val `store`: PlaylistStore) : Function1<Any?, Any?> {
  override operator fun invoke(p1: Any?): Any? = PlaylistStore.`storeResponse`(store, p1 as PlaylistResponse)
}
