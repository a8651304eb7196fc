/*
 * Maps each input, cast to Throwable, through PlaylistStore.mapError and returns its result.
 */
package fi.selbenix.booklibraryui.playlists

class `PlaylistStoreLambda8`() : Function1<Any?, Any?> {
  override operator fun invoke(p1: Any?): Any? = PlaylistStore.`mapError`(p1 as Throwable)
}
