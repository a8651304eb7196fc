/*
 * Builds the SDK's shared services from one application context and hands each one out as a single
 * reused deferred result. The book library controller needs an ad manager, and the ad manager
 * needs the downloaded SDK config. Editions also need the ad manager, and the library tries to set
 * up editions but carries on without them. Each getter keeps its job in a field, so later calls
 * await the same work instead of starting it again. The config, ad and library jobs clear their
 * field on failure so that the next call retries, while the editions job stays once it is set.
 */
package fi.selbenix

import android.content.Context

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.analytics.BooksAnalyticsEventListener
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider
import fi.selbenix.booklibraryui.library.EditionsBooksContext
import fi.selbenix.booklibraryui.library.EditionsInitToken
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.common.appconfig.AdsConfig
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.appconfig.SdkConfig
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.coroutines.asyncWithOuterScope
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.editions.Editions
import fi.selbenix.editions.EditionsConfiguration
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Deferred

/**
 * storageLocation is used only when creating the ad manager; every other service gets the context
 * and the shared networking instance.
 */
internal class SdkFactory(
    val richieAppIdentifier: String,
    context: Context,
    private val storageLocation: StorageOption = StorageOption.INTERNAL,
) {
    /**
     * Keeping the application context means this long-lived factory does not hold on to an
     * activity or other short-lived context passed in.
     */
    private val context: Context = context.applicationContext
    /**
     * The same preferences go to both configStore and the download, so the config that the
     * download saves is the one configStore reads back.
     */
    private val preferences = this.context.getSharedPreferences("richie-sdk-appconfig", Context.MODE_PRIVATE)
    internal val configStore = ConfigStore(AdsConfig.serializer(), preferences)
    /**
     * One networking instance is shared by the config download, the ad manager, editions and the
     * book library controller.
     */
    private val appdataNetworking = AppdataNetworkingImpl(this.context)
    // Built at the first download, so the URL follows the distribution service setting of then.
    private val appconfigDownload by lazy {
        AppconfigDownload(
            UrlProvider.appConfigUrl(this.context, richieAppIdentifier),
            appdataNetworking,
            appdataNetworking,
            configStore,
            preferences,
            NetworkStateProvider(this.context),
        )
    }

    /**
     * Each job field is null until its first request, and the first three go back to null after a
     * failed attempt.
     */
    private var booksJob: Deferred<BookLibraryController>? = null

    private var adsJob: Deferred<AdManager?>? = null
    /**
     * Set only by createEditions and never cleared, so a failed or stalled editions initialization
     * is what every later editions() call awaits.
     */
    private var editionsInitJob: Deferred<Editions>? = null
    private var appconfigDownloadJob: Deferred<SdkConfig>? = null

    /**
     * The config download is started once and its result is reused by every later call; the job is
     * cleared only when the download fails, so a later call retries.
     */
    private suspend fun appconfig(): SdkConfig {
        // The field is copied to a local so the null check and the await see the same job.
        val existingJob = appconfigDownloadJob
        return if (existingJob != null) {
            existingJob.await()
        } else {
            // The download runs in the main scope rather than the caller's, so the shared job is
            // not tied to whichever caller started it.
            val job = asyncWithOuterScope(Scopes.main) {
                try {
                    suspendCoroutine<SdkConfig> { continuation ->
                        // The download reports only its result; the config is the one the store
                        // then holds (the new one, or the last valid one when none came).
                        appconfigDownload.download { _ ->
                            configStore.config?.let { continuation.resume(it) }
                                ?: continuation.resumeWithException(IllegalStateException("No SDK config"))
                        }
                    }
                } catch (all: Exception) {
                    // Allow a later call to retry
                    appconfigDownloadJob = null
                    throw all
                }
            }
            appconfigDownloadJob = job
            job.await()
        }
    }

    suspend fun books(
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        configuration: EditionsConfiguration,
        bookOpening: BookOpening? = null,
        categoryListIconProvider: CategoryListIconProvider? = null,
        fontProvider: DataBindingValueProvider.Fonts? = null,
        colorProvider: DataBindingValueProvider.Colors? = null,
        analyticsEventListener: BooksAnalyticsEventListener? = null,
        extraCompositions: Collection<String> = emptyList(),
        enableSyncByDefault: Boolean,
    ): BookLibraryController {
        val existingJob = booksJob
        return if (existingJob != null) {
            existingJob.await()
        } else {
            val job = asyncWithOuterScope(Scopes.main) {
                try {
                    // adManager() never returns null from createAdManager, which throws instead,
                    // so this check only guards its nullable type.
                    val adManager = checkNotNull(adManager()) { "No ad manager" }
                    // Books work without editions, so a failed editions setup is only logged
                    val editions = try {
                        // Passing null for the bookmarks gateway only matters if editions is not
                        // already created; an existing Editions is returned whatever arguments are
                        // given.
                        editions(tokenProvider, analyticsListener, configuration, null)
                    } catch (all: Throwable) {
                        Log.warn(all)
                        null
                    }
                    val editionsBooksContext = if (editions != null) {
                        // A listener that is also an EditionsEventLogger is reused; otherwise a
                        // new logger is built over the ad manager.
                        val analyticsLogger = analyticsListener as? EditionsEventLogger
                            ?: EditionsEventLogger(adManager)
                        // The token is marked completed because editions() returns only after
                        // initialize has called back.
                        EditionsBooksContext(editions, EditionsInitToken.completed(), analyticsLogger)
                    } else {
                        null
                    }
                    BookLibraryController(
                        this@SdkFactory.context,
                        richieAppIdentifier,
                        extraCompositions,
                        adManager,
                        tokenProvider,
                        editionsBooksContext,
                        bookOpening,
                        categoryListIconProvider,
                        fontProvider,
                        colorProvider,
                        enableSyncByDefault,
                        appdataNetworking,
                        analyticsEventListener,
                    )
                } catch (all: Exception) {
                    // Allow a later call to retry
                    booksJob = null
                    throw all
                }
            }
            booksJob = job
            job.await()
        }
    }

    private fun createAdManager(config: SdkConfig): AdManager? {
        // For example, a config without adsIdentifier throws IllegalArgumentException here,
        // adManager() clears adsJob and rethrows, and books() then fails and clears booksJob too.
        val adsIdentifier = config.adsIdentifier
        return if (adsIdentifier != null) {
            InternalAccessor.createAdManager(
                context,
                adsIdentifier,
                storageLocation,
                appdataNetworking,
            ).also {
                // Every manager created by the factory is switched to slot ads before anyone
                // receives it.
                InternalAccessor.setUsesSlotAdsInternal(it)
            }
        } else {
            throw IllegalArgumentException("Richie app identifier not found in config")
        }
    }

    private suspend fun createEditions(
        adManager: AdManager?,
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        configuration: EditionsConfiguration,
        bookmarksGateway: BookmarksGateway?,
    ): Editions {
        val editions = Editions(
            richieAppIdentifier,
            tokenProvider,
            analyticsListener,
            context,
            adManager,
            configuration,
            appdataNetworking,
            bookmarksGateway,
        )
        // initialize has only a completion callback here, so the await lasts until that callback
        // runs and has no failure path of its own.
        val job = asyncWithOuterScope(Scopes.main) {
            suspendCoroutine<Editions> { continuation ->
                editions.initialize {
                    continuation.resume(editions)
                }
            }
        }
        // Stored so that later editions() calls await this same initialization instead of building
        // another Editions.
        editionsInitJob = job
        return job.await()
    }

    suspend fun adManager(): AdManager? {
        val existingJob = adsJob
        return if (existingJob != null) {
            existingJob.await()
        } else {
            val job = asyncWithOuterScope(Scopes.main) {
                try {
                    createAdManager(appconfig())
                } catch (all: Exception) {
                    // Allow a later call to retry
                    adsJob = null
                    throw all
                }
            }
            adsJob = job
            job.await()
        }
    }

    suspend fun editions(
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        configuration: EditionsConfiguration,
        bookmarksGateway: BookmarksGateway?,
    ): Editions {
        val existingJob = editionsInitJob
        return if (existingJob != null) {
            existingJob.await()
        } else {
            // The ad manager is resolved first because it comes from the config download and is
            // needed to construct Editions.
            val adManager = adManager()
            // The field is checked again after the suspension in adManager(), because another call
            // may have created editions in the meantime.
            editionsInitJob?.await()
                ?: createEditions(adManager, tokenProvider, analyticsListener, configuration, bookmarksGateway)
        }
    }
}
