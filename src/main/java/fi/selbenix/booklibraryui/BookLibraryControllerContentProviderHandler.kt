/*
 * Captures a list of destination categories and sends it, together with each received content
 * provider, to BookLibraryController.withContentProvider.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.AppContentProvider

class BookLibraryControllerContentProviderHandler(
  private val availableDestinationCategories: List<*>?,
) : Function1<AppContentProvider?, Any?> {
  override fun invoke(it: AppContentProvider?): Any? {
    return BookLibraryController.withContentProvider(this.availableDestinationCategories, it)
  }
}
