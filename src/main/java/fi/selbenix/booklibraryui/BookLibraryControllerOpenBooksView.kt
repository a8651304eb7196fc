/*
 * Waits until book content is ready, then builds the fragment for the requested BooksView and
 * passes it to the external fragment opener.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.CategoryBrowseFragment
import fi.selbenix.booklibraryui.fragments.CompositionFragment
import fi.selbenix.booklibraryui.fragments.LibraryFragment
import fi.selbenix.booklibraryui.fragments.PodcastFragment
import fi.selbenix.common.Log

internal suspend fun BookLibraryController.openBooksView(view: BooksView) {
  // Suspends until awaitContentReady returns. A null result means the content never became
  // available, so an error is logged and nothing opens.
  val books = awaitContentReady()
  if (books == null) {
    Log.error { "Books content not available" }
    return
  }
  // Each BooksView subtype maps to exactly one fragment factory. If uiHelpers or its
  // externalFragmentOpener is null, the safe call skips the invoke and nothing opens.
  when (view) {
    is BooksView.Detail.Book ->
      uiHelpers?.externalFragmentOpener?.invoke(BookDetailsFragment.Companion.createBookDetailsFragment(view.id))
    is BooksView.Detail.PodcastEpisode ->
      uiHelpers?.externalFragmentOpener?.invoke(BookDetailsFragment.Companion.createPodcastDetailsFragment(view.id))
    is BooksView.PodcastSeries ->
      uiHelpers?.externalFragmentOpener?.invoke(PodcastFragment.Companion.createPodcastFragment(null, view.id))
    is BooksView.Browse ->
      uiHelpers?.externalFragmentOpener?.invoke(CategoryBrowseFragment.Companion.create(view.categoryGroup))
    is BooksView.Composition ->
      uiHelpers?.externalFragmentOpener?.invoke(CompositionFragment.Companion.create(view.compositionName))
    is BooksView.UserLibrary ->
      uiHelpers?.externalFragmentOpener?.invoke(LibraryFragment())
  }
}
