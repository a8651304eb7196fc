/*
 * Turns a news article into a Single that fetches the article through the shared news networking
 * and converts the result.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.rxjava.Single

internal object MaggioStandaloneAppConfigurePaywallPaywall1 :
    Function1<NewsArticle, Single<NewsArticleFeedArticle>> {
  override operator fun invoke(it: NewsArticle): Single<NewsArticleFeedArticle> {
    val fetchArticle = MaggioStandaloneAppConfigurePaywallPaywall11(it)
    // The fetch step is built from the article beforehand and only runs in flatMap once
    // Provider.newsNetworking emits an instance; map then converts the result with
    // MaggioStandaloneAppConfigurePaywallPaywall12.
    return Provider.newsNetworking.single.flatMap { networking ->
      fetchArticle(networking)
    }.map { result ->
      MaggioStandaloneAppConfigurePaywallPaywall12(result)
    }
  }
}
