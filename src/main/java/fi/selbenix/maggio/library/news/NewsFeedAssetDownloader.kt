/*
 * Schedules asset downloads for news articles. Each fetch runs on the background executor and gets
 * a provider from the factory for the article and asset type. The outcome then moves to the
 * main-thread executor, where the article's tried-to-download flag is set and the optional
 * completion receives the result. The batch entry point submits ASSETS fetches for every article
 * first, then the photos the HTML requires, then gallery photos, all without refresh or
 * completion.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.asset.NewsArticleAssetProvider
import java.util.concurrent.Executor

class NewsFeedAssetDownloader(private val assetProviderFactory: (NewsArticle, NewsArticleAssetType) -> NewsArticleAssetProvider,
                              private var backgroundExecutor: Executor,
                              internal val mainThreadExecutor: Executor) {

    /**
     * Records an attempt, not a success: the flags are set even when the fetch failed. Gallery
     * photos leave the article unchanged.
     */
    internal fun updateArticle(article: NewsArticle, type: NewsArticleAssetType) {
        when (type) {
            NewsArticleAssetType.ASSETS -> article.assetsTriedToDownload      = true
            NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML -> article.requiredImagesForHtmlTriedToDownload = true
            NewsArticleAssetType.GALLERY_PHOTOS -> Unit
        }
    }


    fun downloadAllAssets(articles: Array<NewsArticle>?) {
        if (articles == null) return

        for (article in articles) {
            fetchAssetsForArticle(article, NewsArticleAssetType.ASSETS, false, null)
        }
        for (article in articles) {
            fetchAssetsForArticle(article, NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML, false, null)
        }

        for (article in articles) {
            fetchAssetsForArticle(article, NewsArticleAssetType.GALLERY_PHOTOS, false, null)
        }
    }

    fun fetchAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, refresh: Boolean, completion: ((success: Boolean) -> Unit)?) {
        backgroundExecutor.execute {

            // Articles with nothing downloadable skip the provider and still report success to the
            // completion.
            if (article.hasDownloadableAssets()) {

                val provider = assetProviderFactory.invoke(article, assetType)

                provider.fetchAssets(refresh) {
                    // Whatever thread the provider calls back on, the flag update and the
                    // completion are moved to the main-thread executor.
                    succeeded -> mainThreadExecutor.execute {
                    this@NewsFeedAssetDownloader.updateArticle(article, assetType)
                    completion?.invoke(succeeded)
                }
                }
            } else {
                mainThreadExecutor.execute {
                    this@NewsFeedAssetDownloader.updateArticle(article, assetType)
                    completion?.invoke(true)
                }
            }
        }
    }



}
