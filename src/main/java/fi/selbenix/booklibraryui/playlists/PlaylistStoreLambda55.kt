/*
 * Calls applyArgs with the captured map and the input cast to Array<Any?>.
 */
package fi.selbenix.booklibraryui.playlists

class `PlaylistStoreLambda55`(private val `map`: Map<*, *>) : Function1<Any?, Any?> {
  override operator fun invoke(p1: Any?): Any? = PlaylistStore.`applyArgs`(map, p1 as Array<Any?>)
}
