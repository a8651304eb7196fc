/*
 * Creates news feed providers and keeps one per feed URL. Each provider is wired to a downloader,
 * an on-disk cache in a folder named from that URL, optional JavaScript response mapping and an
 * authorization token source, all taken from the feed's client configuration. The public getters
 * turn a merge configuration, client configuration or tab id into a merge caller and URL, then
 * call the caching `getNewsFeedProvider`, which builds a provider only on the first request for a
 * URL. `clearAuthenticatedFeedCaches` acts on the cached providers, and `purgeOldFeedFolders`
 * deletes stale folders under the assets directory.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.files.SafeFileNamer
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NewsFeedProviderFactory(
    private val downloadQueue: IUrlDownloadQueue,
    val mraidFileProvider: () -> File?,
    private val assetsBaseDir: String,
    val feedTransformer: FeedTransformer?,
    private val feedUrlProvider: (tabId: String) -> String?,
    private val mergeConfigProvider: (tabId: String) -> NewsFeedMergeConfiguration?,
    private val newsFeedConfigProvider: (url: String) -> NewsFeedClientConfiguration?,
    private val mergeCallerFactory: MergeCallerFactory,
    private val localTabGroupIds: List<String>?,
    val impressionBeaconPoster: ImpressionBeaconPoster,
    private val appLifecycle: ApplicationLifecycle,
    internal val entitlementsProvider: EntitlementsProvider?,
    internal val oAuth2LoginManager: OAuth2LoginManager?,
    private val disposeBag: CompositeDisposable,
    private val scope: CoroutineScope,
    private val sharedStateStorage: SharedStateStorage,
) {
    /**
     * Keyed by the URL string exactly as the caller passed it, not by the normalized download URL.
     * Temporal providers are never stored here.
     */
    private val newsFeedProviders = HashMap<String, NewsFeedProviderImpl>()
    private val backgroundExecutor = ExecutorPool.cpuExecutor
    private val fsExecutor = ExecutorPool.fsExecutor
    private val mainThreadExecutor = UiThreadExecutor
    private val sectionFrontVisibilityTracker = Provider.static.sectionFrontVisibilityTracker

    fun getNewsFeedProvider(
        url: String,
        configuration: NewsFeedMergeConfiguration?,
        triggerRefreshOnStoreKeys: Set<String>,
    ): NewsFeedProviderImpl {
        // A null configuration yields a null merge caller. If a provider for this URL is already
        // cached, the merge caller made here is not used, so the first call's configuration wins.
        val mergeCaller = configuration?.let { mergeCallerFactory.make(it) }
        return getNewsFeedProvider(url, mergeCaller, triggerRefreshOnStoreKeys)
    }

    fun getNewsFeedProvider(configuration: NewsFeedClientConfiguration): NewsFeedProviderImpl {
        val mergeCaller = configuration.mergeConfig?.let { mergeCallerFactory.make(it) }
        return getNewsFeedProvider(configuration.url, mergeCaller, configuration.triggerRefreshOnStoreKeys)
    }

    /**
     * Builds a new, uncached provider. A null `cacheKey` falls back to `url`, both for the on-disk
     * cache and for the transformer key.
     */
    private fun newsFeedProviderFactory(
        url: String,
        cacheKey: String?,
        mergeCaller: Single<MergeCaller>?,
    ): NewsFeedProviderImpl {
        // Throws `IllegalStateException` when the string cannot be parsed as a URL.
        val realUrl = URLDownload.getUrlFromString(url) ?: error("Invalid URL.")

        // `purgeOldFeedFolders` derives the same folder name from the URL, so the two must stay in
        // step. The `!!` throws if the namer returns null.
        val persistentFilesBaseDir =
            File(assetsBaseDir, SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(url)!!)
        val cacheFilePath = File(persistentFilesBaseDir, "feed_cache").absolutePath
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(realUrl)
        // The configuration is looked up by the download's URL string, not by the raw `url`
        // argument.
        val newsFeedClientConfig = newsFeedConfigProvider(download.url.toString())
        val feedTransformer = feedTransformer
        val cache = NewsFeedCache(url, cacheFilePath, fsExecutor, feedTransformer, cacheKey ?: url)

        var mapResponse: ((FeedHttpResponse) -> FeedHttpResponse)? = null
        if (newsFeedClientConfig?.enableJsMapResponse == true && feedTransformer != null) {
            // The interceptor returns true for every GET response, whatever its status. For other
            // methods it returns true only for 200 through 299, so a POST answered with 304 gives
            // false.
            download.setResponseInterceptor { statusCode, requestMethod, _ ->
                when (requestMethod) {
                    URLDownload.RequestMethod.GET -> true
                    else -> 200 <= statusCode && statusCode <= 299
                }
            }

            // Mapping is enabled only when the configuration asks for it and a transformer exists;
            // otherwise the downloader receives null.
            mapResponse = { feedHttpResponse -> feedTransformer.mapResponse(feedHttpResponse, cacheKey ?: url) }
        }

        // With no configuration both flags are false, so refreshes are not skipped in the
        // background or while hidden.
        val skipBackgroundRefresh = newsFeedClientConfig?.skipBackgroundRefresh ?: false
        val skipHiddenRefresh = newsFeedClientConfig?.skipHiddenRefresh ?: false

        val authRefreshMode: NewsFeedClientConfiguration.AuthRefreshMode =
            newsFeedClientConfig?.authRefreshMode ?: NewsFeedClientConfiguration.AuthRefreshMode.NoAuthorization

        // The lifecycle and visibility lambdas are evaluated whenever the provider calls them, so
        // they report the current state, not the state at construction.
        return NewsFeedProviderImpl(
            download.url.toString(),
            skipHiddenRefresh,
            skipBackgroundRefresh,
            { appLifecycle.appInBackground },
            { sectionFrontVisibilityTracker.isSectionFrontVisible(download.url.toString()) },
            { loadFeedCallback ->
                NewsFeedDownloader(
                    downloadQueue,
                    download,
                    cache,
                    loadFeedCallback,
                    mergeCaller,
                    mainThreadExecutor,
                    feedTransformer,
                    cacheKey ?: url,
                    backgroundExecutor,
                    fsExecutor,
                    disposeBag,
                    scope,
                    mapResponse
                ) {
                    // The downloader calls this to obtain the header token. Both SendAuthorization
                    // variants pick the token the same way, and the result is null when the
                    // matching provider or manager is null.
                    when (authRefreshMode) {
                        NewsFeedClientConfiguration.AuthRefreshMode.NoAuthorization -> {
                            null
                        }

                        is NewsFeedClientConfiguration.AuthRefreshMode.SendAuthorization -> {
                            when (authRefreshMode.source) {
                                NewsFeedClientConfiguration.AuthTokenSource.RICHIE_TOKEN -> entitlementsProvider?.jwt
                                NewsFeedClientConfiguration.AuthTokenSource.OAUTH2_ID -> oAuth2LoginManager?.idToken()
                                NewsFeedClientConfiguration.AuthTokenSource.OAUTH2_ACCESS -> oAuth2LoginManager?.accessToken()
                            }
                        }

                        is NewsFeedClientConfiguration.AuthRefreshMode.SendAuthorizationNoHiddenRefresh -> {
                            when (authRefreshMode.source) {
                                NewsFeedClientConfiguration.AuthTokenSource.RICHIE_TOKEN -> entitlementsProvider?.jwt
                                NewsFeedClientConfiguration.AuthTokenSource.OAUTH2_ID -> oAuth2LoginManager?.idToken()
                                NewsFeedClientConfiguration.AuthTokenSource.OAUTH2_ACCESS -> oAuth2LoginManager?.accessToken()
                            }
                        }
                    }
                }
            },
        )
    }

    /**
     * Only cached providers are visited, and the configuration is looked up by the original URL
     * key. Temporal providers are never cleared here.
     */
    fun clearAuthenticatedFeedCaches() {
        for ((key, value ) in newsFeedProviders) {
            val newsFeedClientConfiguration = newsFeedConfigProvider(key)
            if (newsFeedClientConfiguration?.sendAuthorizationHeader == true){
                value.clearFeedAndCache()
            }
        }
    }

    fun getNewsFeedProvider(
        url: String,
        mergeCaller: Single<MergeCaller>?,
        triggerRefreshOnStoreKeys: Set<String>,
    ): NewsFeedProviderImpl {
        // The check and the insert are not synchronized, so callers sharing this factory across
        // threads could each build a provider.
        var newsFeedProvider: NewsFeedProviderImpl? = newsFeedProviders[url]
        if (newsFeedProvider == null) {
            newsFeedProvider = newsFeedProviderFactory(url, null, mergeCaller)
            newsFeedProviders[url] = newsFeedProvider

            // The subscription is registered only when the provider is created, so store keys
            // passed on later calls for the same URL are ignored. It runs in `scope` and calls
            // `update(true)` each time a listed key changes.
            if (triggerRefreshOnStoreKeys.isNotEmpty()) {
                sharedStateStorage.statesChanged
                    .filter { statesChanged -> triggerRefreshOnStoreKeys.contains(statesChanged) }
                    .onEach { _ -> newsFeedProvider.update(true) }
                    .launchIn(scope)
            }
        }
        return newsFeedProvider
    }

    fun getNewsFeedProviderFromTabId(tabId: String): NewsFeedProviderImpl? {
        // Returns null when the tab has no feed URL. Providers created through this path never get
        // store-key refresh triggers.
        val feedUrl = feedUrlProvider(tabId) ?: return null
        return getNewsFeedProvider(feedUrl, mergeConfigProvider(tabId), emptySet())
    }

    /**
     * Each call returns a fresh instance, which is not cached, not cleared with authenticated
     * caches and not subscribed to state changes.
     */
    fun getTemporalFeedProvider(url: String, cacheKey: String?): NewsFeedProviderImpl {
        return newsFeedProviderFactory(url, cacheKey, null)
    }

    /**
     * Returns at once; the scan and deletion run on the background executor.
     */
    fun purgeOldFeedFolders(urls: Array<String>) {
        backgroundExecutor.execute {
            val feedFolders = ArrayList<File>(urls.size)
            for (url in urls) {
                val feedFolder = File(assetsBaseDir, SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(url)!!)
                feedFolders.add(feedFolder)
            }
            val assetsFolder = File(assetsBaseDir)
            // `listFiles` returns null when the directory is missing or unreadable, and then
            // nothing is deleted.
            val filesToCheck = assetsFolder.listFiles()
            if (filesToCheck != null) {
                for (folder in filesToCheck) {
                    // Folders whose name starts with a local tab group id are kept.
                    val groupId = localTabGroupIds?.firstOrNull { groupId ->
                        folder.name.startsWith(groupId)
                    }

                    // An entry is deleted only if it is not a current feed folder and no local
                    // group id prefixes its name. With group ids ["local"], "local_news" is kept
                    // even when absent from `urls`.
                    if (!feedFolders.contains(folder) && groupId == null) {
                        Helpers.deleteDirectory(folder)
                    }
                }
            }
        }
    }
}
