/*
 * Runs one news section screen. It builds a banner ad provider, a list controller and a view-model
 * updater, then subscribes to refresh requests, external links, visible rows and auth changes.
 * Feed data flows from newsFeedProvider.update() to onNewsFeedUpdated and then to updateViews,
 * which shows either the article list or a purchase-flow view, depending on whether the feed
 * carries an asset. latestNewsFeed, purchaseFlowViewPresenter and isActivePublisher hold the state
 * shared between these paths. Impression beacons stay silent until setViewActive is first called,
 * and cleanup ends the Rx subscriptions.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.content.res.Configuration
import android.view.View

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.AdViewAvailableWidth
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdStorage
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.news.newslist.ViewModelUpdater
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentN3kListBinding
import fi.selbenix.maggio.library.ui.FragmentPresenter
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.BehaviorSubject

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Displays the N3k article list of a fragment.
 */
class News3000FragmentController(
    private val activity: Activity,
    private val binding: MFragmentN3kListBinding,
    private val scope: CoroutineScope,
    private val newsFeedProvider: NewsFeedProviderImpl,
    private val newsFeedProviderFactory: NewsFeedProviderFactory,
    private val isDynamicContent: Boolean,
    private val mediaUploadHelper: WebViewMediaUploadHelper,
    private val purchaseFlowViewPresenterFactory: PurchaseFlowViewPresenterFactory,
    private val fragmentPresenter: FragmentPresenter,
    entitlementsProvider: EntitlementsProvider?,
    oAuth2LoginManager: OAuth2LoginManager?,
    adViewProviderRegistry: AdViewProviderRegistry,
    userProfile: UserProfile,
    clientConfiguration: NewsFeedClientConfiguration,
    remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator,
    section: Int,
    sectionTitle: String?,
    sectionId: String,
    isAdSection: Boolean
) : ViewModelUpdater.Listener, NewsFeedProviderImpl.NewsFeedUpdateListener {

    /**
     * Holds every Rx subscription made in init, and cleanup disposes them together. The OAuth2
     * credentials flow is not in here, because it is launched in scope.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Created without a seed value, so combineLatest in setUpImpressionBeacons emits nothing until
     * setViewActive pushes the first value.
     */
    private val isActivePublisher: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * When true, JWT changes, credential changes and each activation in setViewActive all start a
     * feed update.
     */
    private val isAuthSection: Boolean = clientConfiguration.sendAuthorizationHeader

    /**
     * All three lateinit fields are assigned unconditionally in init, so every later method can
     * read them without a check.
     */
    private lateinit var bannerAdViewProvider: SectionFrontBannerAdViewProvider
    private lateinit var newsListController: News3000ListController
    private lateinit var viewModelUpdater: ViewModelUpdater

    /**
     * Holds the last non-null feed passed to updateViews, so the next update can compare asset
     * URLs against it.
     */
    private var latestNewsFeed: NewsFeed? = null
    /**
     * Non-null only while the alternate container shows an asset view. It is cleared whenever a
     * feed without an asset arrives.
     */
    private var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null

    init {
        // The factory lambda picks the ad width. Preload measures the root view and converts it to
        // dp, with preload set to true. CalculateWidth uses the width it is given, with preload
        // set to false.
        bannerAdViewProvider = SectionFrontBannerAdViewProvider(activity, { identifier, availableWidth, slotId, maxHeightPixels ->
            val (preloadWidth, isPreloadWidth) = when (availableWidth) {
                is AdViewAvailableWidth.Preload -> {
                    val width = Helpers.convertPixelsToDp(activity, binding.root.width.toFloat()).toInt()
                    width to true
                }
                is AdViewAvailableWidth.CalculateWidth -> availableWidth.availableWidth.toInt() to false
            }

            // A given maxHeightPixels is passed through as the height without conversion. Only the
            // fallback uses the root's height converted to dp.
            val preloadHeight = maxHeightPixels?.toInt()
                ?: Helpers.convertPixelsToDp(activity, binding.root.height.toFloat()).toInt()

            // Before layout the root width is 0, so a Preload request at that time returns no ad
            // view at all.
            if (preloadWidth == 0) {
                return@SectionFrontBannerAdViewProvider null
            }

            adViewProviderRegistry.createAdView(
                adProvider = identifier,
                placementId = slotId,
                width = preloadWidth,
                height = preloadHeight,
                preload = isPreloadWidth,
                options = null
            )
        }, SectionFrontBannerAdStorage()).apply {
            // Only ad sections are switched on here. setViewActive overwrites the flag later
            // either way.
            if (isAdSection) {
                adsAreVisible = true
            }
        }

        val rootView = binding.root
        // feedStylingId joins the title and the index: title "Sports" with section 2 gives
        // "Sports-2", and a null title with section 4 gives "group-4".
        newsListController = News3000ListController(
            activity = activity,
            userProfile = userProfile,
            feedConfiguration = clientConfiguration,
            section = sectionId,
            groupId = sectionTitle,
            feedStylingId = "${sectionTitle ?: "group"}-$section",
            view = rootView,
            contentView = rootView.findViewById(R.id.m_n3k_content_view),
            feedUrl = newsFeedProvider.url,
            feedProvider = newsFeedProvider,
            dynamicContent = isDynamicContent,
            bannerAdViewProvider = bannerAdViewProvider,
            scope = scope
        )

        // Passes this as the listener, so the updater's view models arrive in onViewModelUpdate.
        viewModelUpdater =
            ViewModelUpdater(
                newsFeedProvider,
                this,
                isAdSection,
                remoteDataUpdateCoordinator
            )

        // Pull-to-refresh requests from the list are routed through the connectivity check in
        // onRequestFeedRefresh.
        newsListController.requestFeedRefreshObservable.subscribeBy(
            onNext = { onRequestFeedRefresh() }
        ).disposeIn(disposeBag)

        // Must run after newsListController is assigned, because it subscribes to that
        // controller's visible-index stream.
        setUpImpressionBeacons()

        newsListController.externalUrlOpenObservable.subscribeBy(
            onNext = { openExternalUrl(it) }
        ).disposeIn(disposeBag)

        // Registers for onNewsFeedUpdated. cleanup removes the registration.
        newsFeedProvider.addListener(this)

        if (isAuthSection) {
            if (entitlementsProvider != null) {
                val jwtObservable = entitlementsProvider.jwtObservable
                // If jwtObservable is null, no subscription is made and JWT changes trigger
                // nothing.
                jwtObservable
                    ?.subscribeBy(
                        onNext = { onJwtChanged(it) }
                    )
                    ?.disposeIn(disposeBag)
            }
            // Collected in scope rather than disposeBag, so this keeps running until the scope is
            // cancelled, even after cleanup.
            oAuth2LoginManager
                ?.credentialsDidChangeFlow
                ?.onEach { startFeedUpdate() }
                ?.launchIn(scope)
        }

        // Posted to the view's message queue, so viewDidAppear runs after construction has
        // finished.
        rootView.post { newsListController.viewDidAppear() }
    }

    //region listeners

    private fun onRequestFeedRefresh() {
        // When offline, no update is started; the list's refreshing state is cancelled instead.
        runIfInternet(
            activity,
            onConnected = { startFeedUpdate() },
            onDisconnected = { newsListController.cancelRefreshing() }
        )
    }

    private fun openExternalUrl(url: URL) {
        CommonIntentLauncher.openUrlInExternalBrowser(url.toString(), activity)
    }

    /**
     * The token value is ignored. Any emission, including an empty Optional, starts an update.
     */
    private fun onJwtChanged(jwt: Optional<String>) {
        startFeedUpdate()
    }

    private fun setUpImpressionBeacons() {
        val poster: ImpressionBeaconPoster = newsFeedProviderFactory.impressionBeaconPoster
        data class CombinedValues(
            val isActive: Boolean,
            val indexes: Set<NewsListIndex>
        )
        // Posts only indexes not in the previous visible set, so each newly visible article posts its
        // beacons once. The empty seed is emitted first and posts nothing; visible {1,2} then
        // posts {1,2}, and {1,2,3} after that posts {3}. Nothing passes until setViewActive has
        // been called, because isActivePublisher starts with no value.
        Observable.combineLatest(isActivePublisher, newsListController.visibleNewsIndexesObservable)
            { isActive, indexes ->
                CombinedValues(isActive, indexes)
            }
            .filter { it.isActive }
            .map { it.indexes }
            .scan(Pair(emptySet<NewsListIndex>(), emptySet<NewsListIndex>())) { (previous, _), current -> Pair(current, current - previous) }
            .subscribeBy(
                onNext = {
                    it.second.forEach { index ->
                        val article: NewsSectionFeedArticle? = newsListController.positionedItemAtIndex(index).article?.articleItem?.articleInfo?.article
                        // A null at any step of the article chain, or missing beacons, skips
                        // posting for that index.
                        article?.impressionBeacons?.let { beacons -> poster.postToBeacons(beacons) }
                    }
                }
            )
            .disposeIn(disposeBag)
    }

    //endregion

    private fun startFeedUpdate() {
        // The resulting feed reaches this controller through onNewsFeedUpdated, since it is
        // registered as a listener.
        newsFeedProvider.update()
    }

    /**
     * Has two exclusive modes. A feed with an asset shows the purchase-flow view and returns
     * early. A feed without one restores the news list.
     */
    private fun updateViews(latestNewsFeed: NewsFeed, previousNewsFeed: NewsFeed?) {
        val mAlternateViewContainer = binding.mAlternateViewContainer
        val mN3kContentView = binding.mN3kContentView
        val mN3kContentScrollView = binding.mN3kContentScrollView

        val assetUrl = latestNewsFeed.asset
        if (assetUrl != null) {
            // With no previous feed, any non-null asset counts as changed.
            val assetUrlChanged = assetUrl != previousNewsFeed?.asset
            val isShownAlready = mAlternateViewContainer.visibility == View.VISIBLE
            val presenter = purchaseFlowViewPresenter

            // If nothing changed and we are already showing, just update the presenter.
            if (!assetUrlChanged && isShownAlready && presenter != null) {
                // Same asset and already visible: the existing presenter is refreshed instead of
                // rebuilt.
                presenter.updateContext()
                return
            }

            // Clear previous.
            presenter?.dispose(true)

            // Prepare presenter.
            mAlternateViewContainer.visibility = View.VISIBLE
            // Hides both list views so that only the alternate container is visible.
            mN3kContentView.visibility = View.GONE
            mN3kContentScrollView.visibility = View.GONE

            val newPresenter = purchaseFlowViewPresenterFactory.presenterFromAsset(
                assetUrl,
                scope = scope,
                container = mAlternateViewContainer,
                configuration = PurchaseFlowViewPresenter.Configuration(true, true),
                mediaUploadHelper = mediaUploadHelper
            ) {
                // Leave the fragment when it shows dynamic content.
                if (isDynamicContent) {
                    // popFragment failures are logged and swallowed, so the presenter's callback
                    // never throws.
                    try {
                        fragmentPresenter.popFragment()
                    } catch (throwable: Throwable) {
                        Log.warn(throwable)
                    }
                }
            }
            newPresenter.presentView()
            purchaseFlowViewPresenter = newPresenter

            // Pull-to-refresh is off while the purchase view is shown, and it is re-enabled only
            // on the list path.
            binding.mNewsListRefreshContainer.isEnabled = false
            return
        }

        // Clear and hide presenter.
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
        // Removes any views the disposed presenter left in the container.
        mAlternateViewContainer.removeAllViews()
        mAlternateViewContainer.visibility = View.GONE

        // Show the news list views.
        mN3kContentView.visibility = View.VISIBLE
        mN3kContentScrollView.visibility = View.VISIBLE
        // Only the no-asset path hands the feed to the list controller. Feeds with an asset never
        // reach it.
        newsListController.onFeedUpdated(latestNewsFeed)
        binding.mNewsListRefreshContainer.isEnabled = true
    }

    /**
     * Tears down the list, view-model updater, feed listener, ads, presenter and Rx subscriptions.
     * Nothing resets the lateinit fields, so this is meant to be called once.
     */
    fun cleanup() {
        newsListController.onDestroyView()
        newsListController.viewDidDisappear()
        viewModelUpdater.onDestroy()
        newsFeedProvider.removeListener(this)
        bannerAdViewProvider.invalidate()
        purchaseFlowViewPresenter?.dispose(true)
        disposeBag.dispose()
    }

    // Forwarded to the list controller.
    fun onConfigurationChanged(newConfig: Configuration) = newsListController.onConfigurationChanged(newConfig)

    fun onContainerAppeared() = newsListController.onContainerAppeared()

    fun onContainerDisappeared() = newsListController.onContainerDisappeared()

    /**
     * A null feed is ignored, so whatever is on screen stays as it was.
     */
    override fun onNewsFeedUpdated(feedId: String, newsFeed: NewsFeed?) {
        if (newsFeed == null) {
            return
        }
        // The old feed is captured before the overwrite, so updateViews compares against the
        // previous asset, not the new one.
        val previousNewsFeed = latestNewsFeed
        updateViews(newsFeed, previousNewsFeed)
        latestNewsFeed = newsFeed
    }

    /**
     * Every resume requests a fresh feed, whatever the section type.
     */
    fun onResume() {
        startFeedUpdate()
    }

    override fun onViewModelUpdate(viewModel: ViewModel) {
        newsListController.setViewModel(viewModel)
    }

    fun scrollToTop() {
        newsListController.scrollToTop()
    }

    /**
     * Turns ad visibility on or off and feeds the beacon gate. Activating an auth section also
     * refreshes its feed.
     */
    fun setViewActive(isActive: Boolean) {
        bannerAdViewProvider.adsAreVisible = isActive
        isActivePublisher.onNext(isActive)
        if (isActive && isAuthSection) {
            startFeedUpdate()
        }
    }
}
