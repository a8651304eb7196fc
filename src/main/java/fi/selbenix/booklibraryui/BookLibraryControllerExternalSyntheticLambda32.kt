/*
 * Stateless Function1: classId 0 unwraps an Optional via BookLibraryController.unwrapOptional, and
 * any other id reads the content of a NewsNetworkingArticleData through
 * LocalAssetUrlInterceptor.content.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Optional
import fi.selbenix.maggio.library.news.LocalAssetUrlInterceptor
import fi.selbenix.maggio.library.news.NewsNetworkingArticleData

class BookLibraryControllerExternalSyntheticLambda32(
  // Selects which of the merged lambda bodies runs
  @JvmField val classId: Int
) : Function1<Any?, Any?> {
  override fun invoke(value: Any?): Any? {
    return when (classId) {
      0 -> BookLibraryController.unwrapOptional(value as Optional<*>)
      else -> LocalAssetUrlInterceptor.content(value as NewsNetworkingArticleData)
    }
  }
}
