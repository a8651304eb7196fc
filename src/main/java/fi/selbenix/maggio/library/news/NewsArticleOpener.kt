/*
 * Opens an article by publisher item id and reports success through an optional Boolean callback.
 * The provider's asynchronous lookup decides the path. A found article, or any lookup result when
 * no remote presenter exists, is pushed as a fragment using its feed's display configuration and a
 * tab group id taken from the app config. Otherwise the remote presenter handles the id with the
 * same arguments.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.ui.NavigationSource

class NewsArticleOpener(
    private val newsArticleProvider: PushNewsArticleProvider,
    private val userProfile: UserProfile,
    private val activity: Activity,
    private val remoteArticlesPresenter: NewsRemoteArticlePresenter?
) {
    fun openArticleId(articleId: String,
                      navigator: NavigationSource,
                      clearBackStack: Boolean,
                      completion: ((Boolean) -> Unit)?
    ) {
        // The local branch is taken when the article was found or when there is no remote
        // presenter to fall back on; with no presenter and no match, it ends in the failure below.
        newsArticleProvider.findArticleForPublisherItemId(articleId) { newsSectionFeedArticle, feedConfig ->
            if (newsSectionFeedArticle != null || remoteArticlesPresenter == null) {
                // This reachable failure logs, reports false to completion and returns.
                if (newsSectionFeedArticle == null || feedConfig == null) {
                    Log.warn("Did not get required information for showing article.")
                    completion?.invoke(false)
                    return@findArticleForPublisherItemId
                }

                val groupId = groupIdForFeedUrl(feedConfig.url)

                 RichieErrorReporting.addBreadcrumb(
                    "Opening article from id, origin is push notification, link or universal link"
                )
                // A missing group id is only reported; the fragment is still pushed with a null
                // group id.
                if (groupId == null) {
                    RichieErrorReporting.sendErrorReport(
                        "Article was found among our local articles but we don't have a group id for it.",
                        "Extra info", mapOf(
                            "PUBLISHER_UUID" to newsSectionFeedArticle.publisherId,
                            "SECTION_URL" to newsSectionFeedArticle.sourceFeedUrl,
                            "FEED_CONFIG_URL" to feedConfig.url
                        )
                    )
                }
                val fragment = NewsArticleFragmentFactory.pushNewsArticleFragment(
                    userProfile,
                    feedConfig.articlesDisplayConfiguration,
                    navigator,
                    newsSectionFeedArticle,
                    groupId,
                    updateFrontTab = clearBackStack
                )
                completion?.invoke(fragment)
            } else {
                remoteArticlesPresenter.presentArticleWithId(articleId, activity, navigator, clearBackStack, userProfile, completion)
            }
        }
    }

    /**
     * With no app config the result is null, and with no tab groups it is the fixed
     * "_richie_library_" name. Otherwise the first tab whose news feed URL equals url is found,
     * and the name of the first group holding its identifier is returned; the result is null if
     * either search fails.
     */
    private fun groupIdForFeedUrl(url: String): String? {
        val appConfig = userProfile.appConfig ?: return null
        val tabGroups = appConfig.tabGroups ?: return "_richie_library_"

        val tabConfigurations = appConfig.tabConfigurations ?: return null

        val tabConfig = tabConfigurations.firstOrNull {
            it.newsFeedConfig?.url == url
        } ?: return null

        return tabGroups.firstOrNull {
            it.hasTabId(tabConfig.identifier)
        }?.name
    }

    /**
     * The display configuration comes from the remote presenter's config and is null when there is
     * no presenter; the front tab is never updated here.
     */
    fun openRemoteArticle(article: NewsSectionFeedArticle, source: NavigationSource, completion: (Boolean) -> Unit) {
        completion(
            NewsArticleFragmentFactory.pushNewsArticleFragmentForRemoteArticle(
                activity,
                article,
                remoteArticlesPresenter?.config?.singleArticleDisplayConfiguration,
                source,
                updateFrontTab = false,
                userProfile
            )
        )
    }
}
