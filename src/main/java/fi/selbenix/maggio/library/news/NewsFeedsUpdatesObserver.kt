/*
 * Gathers news feeds from providers built for the user's news tab configurations and republishes
 * them as one list whenever any provider reports a new feed. The provider set is built at
 * construction and rebuilt each time the stored local feed id list changes. Each rebuild detaches
 * the shared listener from the old providers before attaching it to the new ones. stop() ends the
 * id-list subscription and detaches the listener.
 */
package fi.selbenix.maggio.library.news

import android.content.SharedPreferences
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject

internal class NewsFeedsUpdatesObserver(private val userProfile: UserProfile, private val sharedPreferences: SharedPreferences) {
    private val newsFeedProviders = mutableListOf<NewsFeedProviderImpl>()
    private val feedsPublisher: PublishSubject<List<NewsFeed>> = PublishSubject.create()
    private val localNewsFeedIdListManager = LocalNewsFeedIdListManager(sharedPreferences)

    /**
     * Null updates are ignored; a non-null update republishes every provider's current feed, not
     * only the changed one.
     */
    private val newsProviderListener: NewsFeedProviderImpl.NewsFeedUpdateListener = object : NewsFeedProviderImpl.NewsFeedUpdateListener {
        override fun onNewsFeedUpdated(id: String, feed: NewsFeed?) {
            if (feed != null) {
                onFeedsUpdated()
            }
        }
    }

    /**
     * Read on every access, so if no factory is available during a rebuild, that rebuild simply
     * creates no providers.
     */
    private val newsFeedProviderFactory: NewsFeedProviderFactory?
        get() = Provider.async?.getNewsFeedProviderFactory()

    private val disposeBag = CompositeDisposable()

    /**
     * The subscription rebuilds providers on each later change to the id list, and the direct call
     * builds the initial set.
     */
    init {
        localNewsFeedIdListManager.getUpdatedIdsObservable()
            .subscribeBy(
                onNext = { updateFeedsListener() }
            )
            .disposeIn(disposeBag)

        updateFeedsListener()
    }

    private fun onFeedsUpdated() {
        // Providers whose feed is still null are left out, so the list can be shorter than the
        // provider list, or empty.
        val currentValue = newsFeedProviders
            .mapNotNull { feedProvider -> feedProvider.feed }

        feedsPublisher.onNext(currentValue)
    }

    private fun updateFeedsListener() {
        // Detaching before clearing stops dropped providers from calling onFeedsUpdated after a
        // rebuild.
        for (newsFeedProvider in newsFeedProviders) {
            newsFeedProvider.removeListener(newsProviderListener)
        }
        newsFeedProviders.clear()

        val userProfileTabConfigurationsForNews = userProfile.getTabConfigurationsFilteredWithTabGroups()

        // If the filtered configurations are null, this stays null and the local feed
        // configurations are never added, so no providers are built.
        val tabConfigurationsForNews = userProfileTabConfigurationsForNews?.toMutableList()

        val localNewsFeedIds = localNewsFeedIdListManager.getIds()

        // Each local id is matched against the unfiltered configurations. Ids with no match are
        // dropped, and a configuration found in both lists is visited twice below.
        val localNewsFeedTabConfigurations = localNewsFeedIds.mapNotNull { localNewsFeedId ->
            userProfile.getTabConfigurations()?.firstOrNull { it.identifier == localNewsFeedId }
        }

        tabConfigurationsForNews?.addAll(localNewsFeedTabConfigurations)

        for (tabConfiguration in tabConfigurationsForNews.orEmpty()) {
            val newsFeedConfiguration = tabConfiguration.newsFeedConfig
            // Tabs without a news feed configuration get no provider.
            if (newsFeedConfiguration != null) {
                val newsFeedProvider = newsFeedProviderFactory?.getNewsFeedProvider(newsFeedConfiguration)
                if (newsFeedProvider != null) {
                    newsFeedProviders.add(newsFeedProvider)
                }
            }
        }

        // Listeners are attached only after the list is complete, so any callback publishes feeds
        // from the full provider set.
        for (newsFeedProvider in newsFeedProviders) {
            newsFeedProvider.addListener(newsProviderListener)
        }
    }

    fun getFeedsObservable(): Observable<List<NewsFeed>> = feedsPublisher

    fun stop() {
        // Disposes the id-list subscription and detaches the provider listeners.
        disposeBag.dispose()
        for (newsFeedProvider in newsFeedProviders) {
            newsFeedProvider.removeListener(newsProviderListener)
        }
    }
}
