/*
 * Downloads an article's assets through the feed's download coordinator and reports true only for
 * a Success result. When the feed has no coordinator, it reports true at once without downloading
 * anything.
 */
package fi.selbenix.maggio.library.news

internal class NewsFeedArticleContentProvider(
    private val feedProvider: NewsFeedProvider,
) : NewsArticleContentProvider {

    override fun downloadAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, completion: (Boolean) -> Unit) {
        val downloadCoordinator = feedProvider.newsFeedAssetsDownloadCoordinator
        if (downloadCoordinator != null) {
            downloadCoordinator.downloadAssetsForArticle(article, assetType, true) {result ->
                (result as? NewsFeedAssetsDownloadCoordinator.DownloadAssetsCompletionHandlerResult.Success)?.let {
                    completion(true)
                } ?: completion(false)
            }
        }
        else {
            completion(true)
        }
    }
}
