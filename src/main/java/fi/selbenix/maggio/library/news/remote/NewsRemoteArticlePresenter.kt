package fi.selbenix.maggio.library.news.remote

import android.app.Activity
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.NewsArticleFragmentFactory
import fi.selbenix.maggio.library.news.RemoteArticlesConfig
import fi.selbenix.maggio.library.ui.NavigationSource
import kotlinx.coroutines.CoroutineScope

public class NewsRemoteArticlePresenter(
    public val config: RemoteArticlesConfig,
    public val scope: CoroutineScope
) {
    private val urlAsyncFactory: UrlAsyncFactory = Provider.static.urlAsyncFactory

    /**
     * Presents a remote article by the given Id, creating a [NewsArticleFragment] for it and
     * pushing it to [activity].
     *
     * @param articleId The ID of the article to present
     * @param activity The activity to push the fragment to
     * @param source The source of the navigation operation
     * @param updateFrontTab If `true`, the active front tab should become one matching the
     * one specified on the pushed fragment; if that is not found, no front tab should be active
     * @param profile Profile used, if applicable
     * @param completion An optional closure, called when the article has been downloaded and the
     * article fragment pushed. [success] says whether the article was downloaded and presented
     * successfully.
     */
    public fun presentArticleWithId(
        articleId: String,
        activity: Activity,
        source: NavigationSource,
        updateFrontTab: Boolean,
        profile: UserProfile,
        completion: ((success: Boolean) -> Unit)?
    ) {
        // A new downloader is built for each call from the config's base URL.
        val articleDownloader = NewsArticleDownloader(
            baseUrl = config.remoteArticlesDownloadBaseUrl,
            urlAsyncFactory = urlAsyncFactory
        )

        // If the scope is cancelled before this runs, the completion is never called.
        scope.launchWithOuterScope {
            // Any exception from downloading, null data or parsing is caught here, so failures
            // reach the completion instead of the scope.
            val downloadResult = runCatching {
                articleDownloader.downloadArticle(articleId)
            }
            if (downloadResult.exceptionOrNull() == null) {
                // Cannot throw here, because the failure case was excluded above.
                val article = downloadResult.getOrThrow()
                val success = NewsArticleFragmentFactory.pushNewsArticleFragmentForRemoteArticle(
                    context = activity,
                    article = article,
                    displayConfiguration = config.singleArticleDisplayConfiguration,
                    source = source,
                    updateFrontTab = updateFrontTab,
                    profile = profile
                )
                // May still be false when the download succeeded but the fragment could not be
                // pushed.
                completion?.invoke(success)
            } else {
                // The caught exception is dropped, and only false is reported.
                completion?.invoke(false)
            }
        }
    }
}
