/*
 * Answers true only when the content state is READY; null gives false.
 */
package fi.selbenix.booklibraryui

internal class BookLibraryControllerContentReadyPredicate : suspend (ContentState.State?) -> Boolean {
  override suspend fun invoke(state: ContentState.State?): Boolean {
    return state == ContentState.State.READY
  }
}
