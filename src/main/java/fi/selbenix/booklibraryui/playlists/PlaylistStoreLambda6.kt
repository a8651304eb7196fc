/*
 * Function whose apply dispatches on classId, returning the chosen call's result.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.rxjava.functions.Function

// classId selects which of the shared lambda bodies runs.
class `PlaylistStoreLambda6`(private val `function`: Function1<Any?, Any?>, private val `classId`: Int) :
    Function<Any?, Any?> {
  /**
   * 0 casts function to PlaylistStoreLambda5 and calls runLambda; any other value calls
   * applyFunction with the input first and the function second.
   */
  override fun apply(p0: Any?): Any? = when (classId) {
    0 -> PlaylistStore.`runLambda`(function as PlaylistStoreLambda5, p0)
    else -> News3000ListController.`applyFunction`(p0, function)
  }
}
