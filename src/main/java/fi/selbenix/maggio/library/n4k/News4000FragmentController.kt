/*
 * Binds one news feed provider to a fragment's views. Each non-null feed update either shows the
 * feed list or, when the feed carries an asset, a purchase-flow view in an alternate container.
 * Loading state is mirrored onto the progress bar, the failure view and the swipe-refresh spinner.
 * Updates are started by pull-to-refresh when online, by onResume and, in authorized sections, by
 * activation and by JWT or credential changes. The current presenter and last feed are shared
 * between onNewsFeedUpdated, showAsset and hideAsset, and cleanup must run to unregister and
 * dispose them.
 */
package fi.selbenix.maggio.library.n4k

import android.app.Activity
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.news.NewsArticleFragment
import fi.selbenix.maggio.library.news.NewsArticleFragmentFactory
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.news.newslist.ViewModelUpdater
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentN4kBinding
import fi.selbenix.maggio.library.ui.FragmentPresenter
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.ui.config.colors.SwipeRefreshLayoutColorsKt
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class News4000FragmentController(
    private val activity: Activity,
    private val binding: MFragmentN4kBinding,
    private val scope: CoroutineScope,
    private val newsFeedProvider: NewsFeedProviderImpl,
    private val isDynamicContent: Boolean,
    private val mediaUploadHelper: WebViewMediaUploadHelper,
    private val purchaseFlowViewPresenterFactory: PurchaseFlowViewPresenterFactory,
    private val fragmentPresenter: FragmentPresenter,
    private val userProfile: UserProfile,
    private val feedConfiguration: NewsFeedClientConfiguration,
    private val groupId: String?,
    private val section: String,
    feedTitle: String?,
    entitlementsProvider: EntitlementsProvider?,
    loginManager: OAuth2LoginManager?,
    remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator,
    feedListSources: News4000FeedListSources,
    isVisible: Boolean,
) : NewsFeedProviderImpl.NewsFeedUpdateListener, ViewModelUpdater.Listener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Taken from sendAuthorizationHeader; it gates the credential-driven refreshes and the refresh
     * on activation.
     */
    private val isAuthSection: Boolean

    /**
     * Last non-null feed, kept so the next update can tell whether its asset is unchanged.
     */
    private var latestFeed: NewsFeed? = null

    /**
     * Non-null only while an asset view is shown; replaced by showAsset, disposed by hideAsset and
     * cleanup.
     */
    private var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null

    private val viewModelUpdater: ViewModelUpdater

    private val progressBar: View
    private val loadingFailedView: View

    private val disposeBag = CompositeDisposable()
    private val feedListController: News4000FeedListController

    init {
        isAuthSection = feedConfiguration.sendAuthorizationHeader

        // The non-null assertions throw at construction if the layout lacks these views.
        progressBar = binding.root.findViewById<View>(R.id.m_news_progressbar)!!
        loadingFailedView = binding.root.findViewById<View>(R.id.m_news_loading_failed)!!

        // The list's failure callback feeds a loading-failed view model through onViewModelUpdate,
        // and layoutShown hides the failure view again.
        feedListController = News4000FeedListController(activity, scope, section, ::openArticle, { onViewModelUpdate(ViewModel.newLoadingFailedViewModel()) }, ::layoutShown, feedListSources, binding.mN4kListContainer, binding.root, feedTitle)

        binding.mN4kRefreshContainer.setOnRefreshListener(this)
        SwipeRefreshLayoutColorsKt.applyColorScheme(binding.mN4kRefreshContainer, userProfile.appConfig?.colorsConfiguration?.colorScheme)

        // The updater reports back through onViewModelUpdate on this controller.
        viewModelUpdater = ViewModelUpdater(newsFeedProvider, this, isVisible, remoteDataUpdateCoordinator)

        feedListController.setVisible(isVisible)

        // The listener is added before reading the current feed, so a feed the provider already
        // holds is shown at once and later updates are not missed.
        newsFeedProvider.addListener(this)
        newsFeedProvider.feed?.let { feed ->
            onNewsFeedUpdated(newsFeedProvider.url, feed)
        }

        // Authorized feeds are refreshed whenever the JWT or the OAuth2 credentials change
        if (isAuthSection) {
            entitlementsProvider?.jwtObservable
                ?.subscribeBy(onNext = { startFeedUpdate() })
                ?.disposeIn(disposeBag)

            // This collection lives until scope is cancelled; cleanup does not stop it, unlike the
            // JWT subscription in disposeBag.
            loginManager?.credentialsDidChangeFlow?.onEach { startFeedUpdate() }?.launchIn(scope)
        }
    }

    /**
     * Reverses showAsset: disposes the presenter, empties the container, shows the list and
     * re-enables pull-to-refresh.
     */
    private fun hideAsset() {
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
        binding.mN4kAlternateViewContainer.removeAllViews()
        binding.mN4kAlternateViewContainer.visibility = View.GONE
        feedListController.listView.visibility = View.VISIBLE
        binding.mN4kRefreshContainer.setEnabled(true)
    }

    /**
     * INVISIBLE rather than GONE keeps the failure view's space in the layout.
     */
    internal fun layoutShown() {
        loadingFailedView.visibility = View.INVISIBLE
    }

    /**
     * Dynamic content wraps the feed provider in DynamicFeedContent for the article screen;
     * otherwise null is passed.
     */
    internal fun openArticle(article: NewsSectionFeedArticle) {
        NewsArticleFragmentFactory.pushNewsArticleFragment(
            userProfile, feedConfiguration.articlesDisplayConfiguration,
            NavigationSource.SectionFront(section), article, groupId,
            dynamicFeedContent = if (isDynamicContent) NewsArticleFragment.DynamicFeedContent(newsFeedProvider) else null,
        )
    }

    private fun showAsset(assetName: String, isSameAsset: Boolean) {
        val container = binding.mN4kAlternateViewContainer

        // Same asset still on screen: the existing presenter only refreshes its context and the
        // view is not rebuilt.
        if (isSameAsset && container.visibility == View.VISIBLE) {
            purchaseFlowViewPresenter?.let {
                it.updateContext()
                return
            }
        }

        purchaseFlowViewPresenter?.let {
            it.dispose(true)
        }

        container.setVisibility(View.VISIBLE)
        feedListController.listView.visibility = View.GONE
        feedListController.forgetShownFeed()

        // The close action pops the fragment only for dynamic content; any throwable is logged,
        // not rethrown.
        purchaseFlowViewPresenter = purchaseFlowViewPresenterFactory.presenterFromAsset(assetName, scope = scope, container = container, configuration = PurchaseFlowViewPresenter.Configuration(true, true), mediaUploadHelper = mediaUploadHelper, closeAction = {
            if (isDynamicContent) {
                try {
                    fragmentPresenter.popFragment()
                } catch (throwable: Throwable) {
                    Log.warn(throwable)
                }
            }
        }).apply {
            presentView()
        }

        // Pull-to-refresh stays off while the asset is shown; hideAsset turns it back on.
        binding.mN4kRefreshContainer.setEnabled(false)
    }

    private fun startFeedUpdate() {
        newsFeedProvider.update()
    }

    /**
     * Unregisters from the provider and disposes the presenter and subscriptions; the instance is
     * not meant for reuse afterwards.
     */
    fun cleanup() {
        feedListController.cleanup()
        viewModelUpdater.onDestroy()

        newsFeedProvider.removeListener(this)

        purchaseFlowViewPresenter?.dispose(true)

        disposeBag.dispose()
    }

    fun containerVisibilityChanged(visible: Boolean) {
        feedListController.containerVisibilityChanged(visible)
    }

    fun onConfigurationChanged() {
        feedListController.relayout()
    }

    override fun onNewsFeedUpdated(url: String, latestFeed: NewsFeed?) {
        // A null feed is ignored, leaving the current screen and latestFeed untouched.
        latestFeed ?: return

        val previousFeed = this.latestFeed
        this.latestFeed = latestFeed

        onViewModelUpdate(ViewModel.newLoadedViewModel(latestFeed))

        // Example: previous asset "a", new asset "a" gives isSameAsset true; with no previous
        // feed, null == "a" gives false and a new presenter is built.
        latestFeed.asset?.let { asset ->
            showAsset(asset, asset == previousFeed?.asset)
            // With an asset present the list is not shown.
            return
        }

        hideAsset()
        feedListController.show(latestFeed)
    }

    override fun onRefresh() {
        // When offline the feed is not updated and the spinner is stopped at once.
        runIfInternet(activity, onConnected = this@News4000FragmentController::startFeedUpdate) { binding.mN4kRefreshContainer.isRefreshing = false }
    }

    fun onResume() {
        startFeedUpdate()
    }

    override fun onViewModelUpdate(viewModel: ViewModel) {
        // The progress bar is always hidden; the refresh spinner stands for both initial loading
        // and refreshing.
        progressBar.visibility = View.INVISIBLE
        loadingFailedView.visibility = if (viewModel.isLoadingFailedViewVisible) View.VISIBLE else View.INVISIBLE
        binding.mN4kRefreshContainer.isRefreshing = viewModel.isProgressBarVisible || viewModel.isRefreshing
    }

    fun scrollToTop() = feedListController.scrollToTop()

    fun setBottomInset(bottomInset: Int) {
        feedListController.setBottomInset(bottomInset)
    }

    fun setViewActive(active: Boolean) {
        feedListController.setVisible(active)

        // Authorized sections reload each time they become active.
        if (active && isAuthSection) {
            startFeedUpdate()
        }
    }
}
