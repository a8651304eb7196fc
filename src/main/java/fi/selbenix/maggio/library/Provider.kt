/*
 * Central holder of shared services, reached as a singleton object. A mutable async provider is
 * copied into asyncWrapper on every assignment, and the two helper methods turn that wrapper into
 * Single values by mapping the provider through a function the caller passes in. The other
 * services sit in typed wrapper fields: one group of single or optional-single wrappers, and one
 * group of activity-lifecycle current-value wrappers. The static field is lateinit, so callers
 * must assign it before they read it.
 */
package fi.selbenix.maggio.library

import android.content.Context

import androidx.core.view.WindowInsetsCompat

import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper
import fi.selbenix.common.promise.ProviderCurrentValueWrapper
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.promise.ProviderWrappersKt
import fi.selbenix.maggio.library.billing.operations.IapRestorer
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.integrations.ExternalActionHandler
import fi.selbenix.maggio.library.integrations.OpenAppUrlHandler
import fi.selbenix.maggio.library.news.NewsArticleOpenerFactory
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.ui.FragmentPresenter
import fi.selbenix.maggio.library.ui.LibraryViewController
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.util.ImageLoadingProvider
import fi.selbenix.maggio.library.util.UniversalLinkOpener
import fi.selbenix.rxjava.Single

import kotlinx.coroutines.CoroutineScope

import org.chromium.net.CronetEngine

internal object Provider {
    /**
     * The backing field is assigned before update is called, so Provider.async already holds the
     * new value when the wrapper changes. A null assignment is passed on as Optional(null), so
     * clearing the provider also reaches asyncWrapper.
     */
    var async: AsyncProvider? = null
        set(value) {
            field = value
            asyncWrapper.update(Optional(value))
        }

    /**
     * Reading this before it has been assigned throws UninitializedPropertyAccessException.
     */
    lateinit var static: StaticProvider

    val adManager = ProviderSingleOptionalWrapper<AdManager>()
    val editionsStandalone = ProviderSingleOptionalWrapper<EditionsStandalone>()
    val bookLibraryController = ProviderSingleOptionalWrapper<BookLibraryController>()
    val liveAudioPlayer = ProviderSingleOptionalWrapper<LiveAudioPlayer>()
    val sharedCronetEngine = ProviderSingleWrapper<CronetEngine>()
    val imageLoading = ProviderSingleWrapper<ImageLoadingProvider>()
    val newsCache = ProviderSingleOptionalWrapper<NewsCache>()

    val activityScope = ProviderActivityLifecycleCurrentValueWrapper<CoroutineScope>()
    val newsArticleOpenerFactory = ProviderActivityLifecycleCurrentValueWrapper<NewsArticleOpenerFactory>()
    val universalLinkOpener = ProviderActivityLifecycleCurrentValueWrapper<UniversalLinkOpener>()
    val fragmentPresenter = ProviderActivityLifecycleCurrentValueWrapper<FragmentPresenter>()
    val purchaseFlowViewPresenterFactory = ProviderActivityLifecycleCurrentValueWrapper<PurchaseFlowViewPresenterFactory>()
    val libraryViewController = ProviderActivityLifecycleCurrentValueWrapper<LibraryViewController>()
    val navigationCoordinator = ProviderActivityLifecycleCurrentValueWrapper<NavigationCoordinator>()
    val uiContext = ProviderActivityLifecycleCurrentValueWrapper<Context>()
    val iapRestorer = ProviderActivityLifecycleCurrentValueWrapper<IapRestorer>()
    val windowInsets = ProviderActivityLifecycleCurrentValueWrapper<WindowInsetsCompat>()
    val externalActionHandler = ProviderActivityLifecycleCurrentValueWrapper<ExternalActionHandler>()
    val openAppUrlHandler = ProviderActivityLifecycleCurrentValueWrapper<OpenAppUrlHandler>()
    /** Shows or hides the current activity's busy overlay. */
    val setBusyVisible = ProviderActivityLifecycleCurrentValueWrapper<(Boolean) -> Unit>()

    /**
     * Holds the async provider wrapped in Optional, so an absent provider is stored as a value
     * here. The async setter above feeds it.
     */
    val asyncWrapper = ProviderCurrentValueWrapper<Optional<AsyncProvider>>()

    /**
     * If function returns null for a provider, the mapped Single emits Optional(null) rather than
     * a null item, so callers can tell the lookup ran but found nothing.
     */
    fun <T : Any> asyncOptionalSingle(function: (AsyncProvider) -> T?): Single<Optional<T>> {
        return ProviderWrappersKt.nonNullSingle(asyncWrapper).map { Optional(function(it)) }
    }

    /**
     * Uses the same source as asyncOptionalSingle, but function must return a non-null T, which
     * becomes the Single's item directly.
     */
    fun <T : Any> asyncSingle(function: (AsyncProvider) -> T): Single<T> {
        return ProviderWrappersKt.nonNullSingle(asyncWrapper).map { function(it) }
    }
}
