/*
 * Function1 that dispatches on classId to a PlaylistStore or a News3000ListController handler,
 * casting the captured arg and the input.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.maggio.library.news.News3000ListController

// classId selects which of the shared lambda bodies runs.
class `PlaylistStoreLambda51`(private val `arg`: Any?, private val `classId`: Int) : Function1<Any?, Any?> {
  /**
   * Only 0 selects PlaylistStore; any other value, such as 1, casts to News3000ListController and
   * String, throwing ClassCastException on a mismatch.
   */
  override operator fun invoke(p1: Any?): Any? = when (classId) {
    0 -> PlaylistStore.`handleResponse`(arg as PlaylistStore, p1 as PlaylistResponse)
    else -> News3000ListController.`handleString`(arg as News3000ListController, p1 as String)
  }
}
