/*
 * Refreshes the news feeds of selected tabs whenever the given stream emits. Emissions are
 * debounced by 500 ms, so a burst of changes triggers one refresh and the emitted set itself is
 * ignored. Only tabs whose identifier is in tabIds and that carry a news feed config are updated.
 */
package fi.selbenix.maggio.library.news.savedarticles

import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

internal class SavedArticlesRelatedFeedsUpdater(
    private val userProfile: UserProfile,
    private val tabIds: List<String> = listOf("saved"),
    observable: Observable<Set<String>>,
    private val disposeBag: CompositeDisposable,
) {
    init {
        // The subscription starts in the constructor and stops when disposeBag is disposed.
        observable
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeBy(onNext = {
                updateFeeds()
            }).disposeIn(disposeBag)
    }

    /**
     * Looked up on each update, so it is null while Provider.async is null and skips every feed
     * then.
     */
    private val newsFeedProviderFactory
        get() = Provider.async?.newsFeedProviderFactory
    private fun updateFeeds() {
        val tabConfigs =
            userProfile.tabConfigurationsFilteredWithTabGroups?.filter { tabConfig ->
                tabIds.contains(tabConfig.identifier)
            } ?: emptyList()
        for (tabConfig in tabConfigs) {
            val newsFeedConfig = tabConfig.newsFeedConfig ?: continue
            newsFeedProviderFactory?.getNewsFeedProvider(newsFeedConfig)?.update()
        }
    }
}
