/*
 * Passes the given article id to the held SavedArticlesService's toggleArticle each time it is
 * invoked, and returns nothing.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService

internal class MaggioStandaloneAppConfigureNewsFeedProviderHolderSavedArticles11(
  private val savedArticlesService: SavedArticlesService,
) : Function1<String, Unit> {
  override operator fun invoke(id: String): Unit {
    savedArticlesService.toggleArticle(id)
  }
}
