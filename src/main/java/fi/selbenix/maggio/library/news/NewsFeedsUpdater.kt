package fi.selbenix.maggio.library.news

import android.content.SharedPreferences
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.model.TabConfiguration
import java.util.concurrent.Executor

/**
 * This class is responsible for doing the following operations on the news feeds (in the following
 * order):
 *
 * 1. Calculate the collection of news feeds that belong to the users tab configurations.
 * 2. Add and preload the news feeds.
 * 3. Call the given callback.
 */
internal class NewsFeedsUpdater(
    private val userProfile: UserProfile,
    private val sharedPreferences: SharedPreferences,
) {

    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor
    private val mainThreadExecutor: UiThreadExecutor = UiThreadExecutor

    /**
     * Read afresh on every access. It is null while Provider.async is null, and then no providers
     * are created.
     */
    private val newsFeedProviderFactory: NewsFeedProviderFactory?
        get() = Provider.async?.newsFeedProviderFactory

    /**
     * Updates the news feeds. If the news feeds are updated, these happen asynchronously, so after
     * this function is run, there is no guarantee the feeds are updated. Use Observer pattern or
     * callback paramter to react to when they have been updated.
     *
     * @param callback Does the given operation when the feeds are fetched.
     */
    fun updateNewsFeeds(callback: () -> Unit) {
        // Without tab configurations there is nothing to load, but the callback is still run on
        // the main thread.
        val tabConfigurations = userProfile.getTabConfigurationsFilteredWithTabGroups() ?: run {
            mainThreadExecutor.execute {
                callback()
            }
            return
        }
        // A copy, so adding local feeds below does not change the profile's list.
        var tabsToUpdate = tabConfigurations.toList().toMutableList()

        // get enabled news feeds
        val enabledNewsFeedIds = LocalNewsFeedIdListManager(sharedPreferences).ids
        // Enabled local feeds are looked up in the unfiltered configurations, so they are included
        // even when tab groups filter them out. A tab that is in both lists is added twice.
        val fetchedNewsFeeds = enabledNewsFeedIds.mapNotNull { newsFeedId ->
            userProfile.getTabConfigurations()?.firstOrNull { tabConfiguration ->
                tabConfiguration.identifier == newsFeedId
            }
        }
        tabsToUpdate.addAll(fetchedNewsFeeds)

        backgroundExecutor.execute {
            updateNewsFeeds(tabsToUpdate, callback)
        }
    }

    private fun updateNewsFeeds(tabConfigurations: List<TabConfiguration>, callback: () -> Unit) {
        val uniqueNewsFeedIds = mutableListOf<String>()

        val newsFeedProviders = tabConfigurations.mapNotNull { tabConfiguration ->
            val newsFeedClientConfiguration = tabConfiguration.newsFeedConfig ?: return@mapNotNull null
            // The url is recorded even when no provider is created for it, because the factory is
            // null.
            uniqueNewsFeedIds.add(newsFeedClientConfiguration.url)
            newsFeedProviderFactory?.getNewsFeedProvider(newsFeedClientConfiguration)
        }

        if (newsFeedProviders.isEmpty()) {
            mainThreadExecutor.execute {
                callback()
            }
        } else {
            val newsProviderListener = object : NewsFeedProviderImpl.NewsFeedUpdateListener {
                // This state is shared by every provider's updates. A feed that is reported more
                // than once adds its entries again.
                private var allPlaintextArticles: MutableList<Article> = mutableListOf()
                private var sectionArticles: MutableList<TextArticle> = mutableListOf()
                private var completed = false
                // The feeds that have answered, a loaded one or, from a skipped preload, none.
                private val answeredUrls = mutableSetOf<String>()

                override fun onNewsFeedUpdated(url: String, newsFeed: NewsFeed?) {
                    val categoryHomepageIds = newsFeed?.items
                        ?.mapNotNull { it as? NewsSectionCategory }
                        ?.mapNotNull { it.publisherId }
                        ?.toList()
                        .orEmpty()

                    sectionArticles.addAll(
                        categoryHomepageIds.map {
                            SectionArticle(it)
                        }
                    )

                    val plaintextArticles = newsFeed?.items
                        ?.filterIsInstance<NewsSectionFeedArticle>()
                        ?.mapNotNull {
                            // Articles without a title are left out. The summary also serves as
                            // the body.
                            Article(
                                title = it.title ?: return@mapNotNull null,
                                synopsis = it.headlineSummary.orEmpty(),
                                source = null,
                                body = it.headlineSummary.orEmpty()
                            )
                        }
                        .orEmpty()
                    allPlaintextArticles.addAll(plaintextArticles)

                    // The index is written, and the callback run, only after every provider has a
                    // loaded feed or has answered without one. Until then, updates only build up
                    // the lists.
                    answeredUrls.add(url)
                    if (newsFeedProviders.all { it.feed != null || it.url in answeredUrls }) {
                        Provider.async?.searchIndexUpdater?.createOrUpdate(
                            SectionItem("Sections", sectionArticles),
                            allPlaintextArticles.toTypedArray()
                        )
                        // The index takes later updates until the listener is removed; the
                        // callback runs once.
                        if (completed) return
                        completed = true
                        mainThreadExecutor.execute {
                            // Removing the listener stops later feed updates from reaching it.
                            newsFeedProviders.forEach { it.removeListener(this) }
                            callback()
                        }
                    }
                }
            }

            // The listener is added before preload so that an update started by preload is not
            // missed.
            mainThreadExecutor.execute {
                newsFeedProviders.forEach { newsFeedProvider ->
                    newsFeedProvider.addListener(newsProviderListener)
                    newsFeedProvider.preload()
                }
            }
        }

        // Runs on the background thread as soon as the loads are scheduled, without waiting for
        // them to finish.
        uniqueNewsFeedIds.toTypedArray().also {
            newsFeedProviderFactory?.purgeOldFeedFolders(it)
        }
    }

    /**
     * Minimal search-index entries: a section article holds only a category's publisherId.
     */
    private data class SectionArticle(override val articleId: String) : TextArticle

    private data class SectionItem(override val name: String, override val articles: MutableList<TextArticle>) : TextSectionItem
}
