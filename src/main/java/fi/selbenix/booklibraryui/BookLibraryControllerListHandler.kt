/*
 * Callback that passes a nullable list unchanged to BookLibraryController.handleList.
 */
package fi.selbenix.booklibraryui

class BookLibraryControllerListHandler : Function1<List<*>?, Any?> {
  override fun invoke(it: List<*>?): Any? {
    return BookLibraryController.handleList(it)
  }
}
