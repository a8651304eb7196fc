package fi.selbenix.booklibraryui

/**
 * Predicate that is true only for READY; null and every other state give false.
 */
internal class BookLibraryControllerAwaitContentReadyLambda : suspend (ContentState.State?) -> Boolean {
  override suspend fun invoke(it: ContentState.State?): Boolean {
    return it == ContentState.State.READY
  }
}
