/*
 * Fetches ratings and app-content compositions in parallel and reports whether the compositions
 * could be fetched. Each download is wrapped in Single.create, which maps a missing connection,
 * provider lookup errors and a composition fetch error to success values (FAILED, UNAVAILABLE).
 * This keeps them from failing the zip in download. The compositions to fetch come from the config
 * store, read each time download runs.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single

internal class AppContentDownload(
    private val ratingsProvider: ProviderSingleOptionalWrapper<RatingsProvider>,
    private val compositionProvider: ProviderSingleWrapper<CompositionProvider>,
    private val networkStateProvider: NetworkStateProvider,
    private val configStore: ConfigStore<BooksConfig>,
    private val extraCompositions: Collection<String>,
) {
    // Waits for both downloads; only the compositions result decides availability.
    fun download(): Single<CompositionAvailability> {
        return Singles.zipToTuple(downloadRatings(), downloadAppconfigCompositions())
            .map { it.second }
    }

    private fun downloadAppconfigCompositions(): Single<CompositionAvailability> {
        // If the config or its composition list is null, the extra IDs are not fetched and the
        // result is UNAVAILABLE. Otherwise extras come first, then the config IDs. For example,
        // extras ["a"] with config [] fetches ["a"], while empty extras with config [] yields
        // UNAVAILABLE without any fetch.
        return configStore.config?.appContentCompositions
            ?.let { compositionIDs -> extraCompositions + compositionIDs }
            ?.takeUnless { it.isEmpty() }
            ?.let { compositionIDs ->
                Single.create { emitter ->
                    compositionProvider.single.flatMap { it.fetchCompositions(compositionIDs) }.subscribeBy(
                        onError = { emitter.onSuccessIfNotDisposed(CompositionAvailability.UNAVAILABLE) },
                        onSuccess = { emitter.onSuccessIfNotDisposed(CompositionAvailability.AVAILABLE) }
                    )
                }
            } ?: Single.just(CompositionAvailability.UNAVAILABLE)
    }

    private fun downloadRatings() =
        Single.create<EtagDownload.Result> { emitter ->
            if (!networkStateProvider.isInternetConnectionAvailable) {
                Log.debug { "Not downloading ratings, no internet connection available." }
                emitter.onSuccessIfNotDisposed(EtagDownload.Result.FAILED)
                return@create
            }
            // A provider lookup error becomes FAILED; otherwise the refresh's own result is
            // forwarded unchanged.
            ratingsProvider.single.optionalSubscribeBy(
                onError = { emitter.onSuccessIfNotDisposed(EtagDownload.Result.FAILED) },
                onSuccess = { provider ->
                    provider.refresh().subscribeBy(
                        onSuccess = { emitter.onSuccessIfNotDisposed(it) }
                    )
                }
            )
        }

    internal enum class CompositionAvailability {
        AVAILABLE,
        UNAVAILABLE
    }
}
