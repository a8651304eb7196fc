package fi.selbenix.maggio.library.localnews

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the feeds picked in the local news editor (the saved feed ids, as tab identifiers) and
 * merges them into one feed with the tab group's merge function, a JavaScript asset of the asset
 * pack, for its listeners.
 */
internal class LocalNewsFeedInteractor(
    private val tabGroupConfig: TabGroupConfig,
    private val scope: CoroutineScope,
) {
    interface LocalNewsFeedInteractorListener {
        /** The merged feed with its JSON; handed on as the NewsFeed unless overridden. */
        fun onUpdateContent(feed: LocalNewsFeed) = onUpdateContent(feed.feed)

        fun onUpdateContent(newsFeed: NewsFeed) = Unit

        fun onFailUpdatingContent(error: Exception)
    }

    private val listeners = CopyOnWriteArraySet<LocalNewsFeedInteractorListener>()
    private val merger = LocalNewsFeedsMerger { mergeFunction() }
    private var request: Disposable? = null

    fun addListener(listener: LocalNewsFeedInteractorListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LocalNewsFeedInteractorListener) {
        listeners.remove(listener)
    }

    /**
     * Fetches the picked feeds again; a newer call replaces the one still running.
     */
    fun update() {
        val ids = Provider.static.localNewsFeedIdListManager.ids
        val tabs = Provider.static.userProfile.getTabConfigurations() ?: emptyArray()
        val factory = Provider.async?.newsFeedProviderFactory
            ?: return fail(IllegalStateException("No news feed providers yet"))
        val providers = ids.mapNotNull { id -> tabs.firstOrNull { it.identifier == id }?.newsFeedConfig }
            .map { factory.getNewsFeedProvider(it) }
        request?.dispose()
        request = FeedsDataProvider(providers, scope).feedsData()
            .observeOn(Schedulers.computation())
            .subscribe({ feeds -> merged(feeds) }, { error -> fail(error as? Exception ?: Exception(error)) })
    }

    private fun merged(feeds: List<String>) {
        val json = merger.merge(feeds) ?: return fail(IllegalStateException("The local news feeds could not be merged"))
        val feed = NewsFeedParser.parseNewsFeed(json) ?: return fail(IllegalStateException("The merged local news feed could not be parsed"))
        listeners.forEach { it.onUpdateContent(LocalNewsFeed(feed, json)) }
    }

    private fun fail(error: Exception) {
        listeners.forEach { it.onFailUpdatingContent(error) }
    }

    private fun mergeFunction(): String? =
        tabGroupConfig.feedMergeFunctionAsset?.let { name ->
            Provider.static.assetPackProvider.assetPack?.getFile(name)?.takeIf { it.exists() }?.readText()
        }
}
