/*
 * Turns a parsed streak config into a running streak service, or into null when something it needs
 * is missing. enabledConfig is the gate: it pairs the config with the list API base URL, and make
 * calls it before touching storage. make then looks up the store directory and builds one list
 * API, parser and networking stack, from which it derives a list service for each of the three
 * configured list ids. The backend, a news-feed source, an auth state and lifecycle signals are
 * passed, with the store directory and the coroutine scope, to StreakService.COMPANION.make.
 */
package fi.selbenix.maggio.library.streak

import android.content.Context
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.maggio.library.DataStorage
import fi.selbenix.maggio.library.bookshelflist.BookshelfListConfig
import fi.selbenix.maggio.library.bookshelflist.ListApi
import fi.selbenix.maggio.library.bookshelflist.ListApiConnection
import fi.selbenix.maggio.library.bookshelflist.ListApiNetworking
import fi.selbenix.maggio.library.bookshelflist.ListApiParser
import fi.selbenix.maggio.library.bookshelflist.ListApiService
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Builds the streak service from the parsed config, the streak store directory, and the
 * list API connection.
 *
 * Returns null when the service is off: `streak_service` absent, the list service not
 * configured, or the store directory missing. With a dummy user id the service gets a fixed
 * auth state, otherwise it authorizes through the entitlements.
 */
object StreakServiceFactory {

    /**
     * Returns the config paired with the non-empty base URL, so callers get both or neither;
     * onDisabled is called only when the config is present but the URL is not.
     */
    fun enabledConfig(
        config: StreakServiceConfig?,
        listConfig: BookshelfListConfig?,
        onDisabled: (String) -> Unit = { Log.error(it) },
    ): Pair<StreakServiceConfig, String>? {
        // A null config means the streak section was absent or invalid, so the service stays off
        // with no message from here.
        if (config == null) return null
        val listApiUrl = listConfig?.baseUrl
        // A null listConfig and a null or empty base URL both land here, so base_url "" turns the
        // service off just as a missing one does.
        if (listApiUrl == null || listApiUrl.isEmpty()) {
            onDisabled(
                "streak_service" +
                    " is configured but bookshelf_list.base_url is not," +
                    " so the streak service is off",
            )
            return null
        }
        return config to listApiUrl
    }

    fun make(
        config: StreakServiceConfig?,
        listConfig: BookshelfListConfig?,
        context: Context,
        storageOption: StorageOption,
        applicationLifecycle: ApplicationLifecycle,
        entitlementsProvider: EntitlementsProvider?,
        listApiConnection: ListApiConnection,
        authChallenges: Flow<NewsFeed>,
        urlSingleFactory: UrlSingleFactory,
        configSource: CoroutineScope,
        requestFactory: CompositeDisposable,
    ): StreakService? {
        // Gating comes before the directory lookup, so an unconfigured service never reaches
        // storage.
        val (streakServiceConfig, listApiUrl) = enabledConfig(config, listConfig) ?: return null
        val storeDirectory = DataStorage.INSTANCE.streakStoreDir(context, storageOption) ?: run {
            Log.error("No directory for the streak store, so the streak service is off")
            return null
        }
        val json = JsonSerialization.default
        val streakListApiParser = ListApiParser(json)
        // The JWT provider comes from the list API connection, so the streak lists use the same
        // authorization as that connection.
        val listApi = ListApi(listApiUrl, json, listApiConnection.jwtProvider)
        // The connection's own requestFactory goes to networking, while make's requestFactory
        // parameter goes to the list services and to the entitlements auth state.
        val networking = ListApiNetworking(listApi, listApiConnection.requestFactory, streakListApiParser)

        // One list service per streak list, all sharing the same networking and parser.
        fun listService(listId: String): ListApiService =
            StreakListApiBackend.makeListService(listId, networking, streakListApiParser, requestFactory)

        // Each StreakList key is mapped to the list service for its configured id; parse only
        // accepts non-empty ids for all three.
        val backend = StreakListApiBackend(
            mapOf(
                StreakList.READ_ARTICLES to listService(streakServiceConfig.lists.readArticles),
                StreakList.SHARED_ARTICLES to listService(streakServiceConfig.lists.sharedArticles),
                StreakList.COMPLETED_DAYS to listService(streakServiceConfig.lists.completedDays),
            ),
        )
        // A local copy lets the null check smart-cast it to non-null for StreakFixedAuthState.
        val dummyUserId = listApiConnection.dummyUserId
        return StreakService.COMPANION.make(
            streakServiceConfig,
            backend,
            StreakNewsFeedSource(authChallenges, urlSingleFactory),
            if (dummyUserId != null) {
                StreakFixedAuthState(dummyUserId)
            } else {
                // entitlementsProvider may be null here and is passed on as is.
                StreakEntitlementsAuthState(entitlementsProvider, requestFactory)
            },
            StreakLiveLifecycleSignals(context, applicationLifecycle),
            storeDirectory,
            configSource,
        )
    }
}
