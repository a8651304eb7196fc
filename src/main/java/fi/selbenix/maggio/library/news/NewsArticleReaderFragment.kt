/*
 * Opens one news article in a reader screen. The companion's pushArticleFragment runs a network
 * check and then a paywall check, packs the arguments into a Bundle and pushes a new fragment
 * through the library fragment presenter. onViewCreated reads those arguments back, builds a
 * NewsArticleReaderController over the inflated layout, wires one close action shared by the top
 * bar and the paywall, and starts loading. Every subscription goes into disposeBag, which
 * onDestroy disposes after tearing down the controller. onCreate must have set userProfile before
 * onViewCreated runs, because the controller receives it with !!.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import fi.kaleva.android.R
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.analytics.onArticlePaymeterConsumed
import fi.selbenix.maggio.library.news.analytics.onArticlesViewClosed
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState
import fi.selbenix.maggio.library.ui.ScreenTracker
import fi.selbenix.maggio.library.ui.config.TopBarConfig
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.rxjava.disposables.CompositeDisposable

class NewsArticleReaderFragment : Fragment() {

    /**
     * Set only at the end of onViewCreated, after load(). It is replaced whenever the view is
     * created again, and released in onDestroy.
     */
    private var newsArticleReaderController: NewsArticleReaderController? = null
    private var userProfile: UserProfile? = null
    private val screenTracker: ScreenTracker = Provider.static.screenTracker
    private val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Null when Provider.async is null. In that case the top bar offers no Bookmark action and is
     * never redrawn from saved-article changes.
     */
    private val savedArticlesService: SavedArticlesService? = Provider.async?.savedArticlesService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If newInstance returns null, onCreate returns early and userProfile stays null.
        // onViewCreated's userProfile!! then depends on this call having produced a profile.
        userProfile = UserProfile.newInstance(requireContext()) ?: return
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.m_news_article_reader, container, false)
    }

    /**
     * Stops the controller before disposing disposeBag, which also ends the paywall close and
     * saved-articles subscriptions made in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        newsArticleReaderController?.onDestroy()
        newsArticleReaderController = null
        disposeBag.dispose()
    }

    override fun onPause() {
        super.onPause()
        newsArticleReaderController?.onPause()
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // Without an article argument the method returns early, so no controller, top bar or
        // subscriptions are set up.
        val article = arguments?.getParcelable<NewsArticle>(ARTICLE) ?: return
        val section = arguments?.getString(SECTION)
        val topBarConfig = userProfile?.appConfig?.topBarConfig ?: TopBarConfig.defaultConfig

        // createFragment always stores this value, so it is missing only if the fragment was
        // created some other way.
        val articlesDisplayConfiguration =
            arguments?.getParcelable<NewsArticlesDisplayConfiguration>(KEY_NEWS_DISPLAY_CONFIGURATION)
                ?: throw IllegalStateException("articlesDisplayConfiguration is null")
        // Unchecked cast of the enum that createFragment stored with putSerializable.
        val navigationSource = arguments?.getSerializable(NAVIGATION_SOURCE) as
                PageViewEventListener.PageViewEventNavigationSource

        val activity = requireActivity()
        // onViewCreated can run again for the same fragment instance when its view is recreated.
        // Destroying the previous controller first keeps only one live controller.
        newsArticleReaderController?.onDestroy()
        newsArticleReaderController = null
        // A null section is passed as an empty string, both here and in the close analytics.
        val controller = NewsArticleReaderController(
            activity,
            rootView,
            rootView.findViewById(R.id.m_paymeter_container),
            rootView.findViewById(R.id.m_overlay_container),
            article,
            section.orEmpty(),
            navigationSource,
            userProfile!!,
            articlesDisplayConfiguration
        )

        // Shared by the top bar's close button and the paywall's close stream. It marks the screen
        // change, returns the previous tracker to its section-front analytics data, reports the
        // closure with paywall counts (0 and false when there is no paywall), and then pops this
        // fragment.
        val close: () -> Unit = {
            screenTracker.currentScreenChanged("CloseArticleSwiper")
            val tracker = controller.previousAnalyticsDataTracker
            tracker?.userDidNavigateToScreenWithAnalyticsData(tracker.currentSectionFrontAnalyticsData)

            val paywall = controller.paywallController.paywall
            val numberOfFreeArticlesRemaining = paywall?.numberOfRemainingFreeArticles ?: 0
            val numberOfUsedFreeArticles = paywall?.numberOfUsedFreeArticles ?: 0
            val numberOfFreeArticlesForPeriod = paywall?.numberOfFreeArticlesForPeriod ?: 0
            val paywallMeterConsumed = paywall?.paymeterConsumedByArticle(article) ?: false
            onArticlesViewClosed(
                article, navigationSource, Gesture.TAP, section.orEmpty(),
                numberOfFreeArticlesRemaining, numberOfUsedFreeArticles,
                numberOfFreeArticlesForPeriod, paywallMeterConsumed
            )

            Provider.libraryFragmentPresenter.value?.popFragment(this@NewsArticleReaderFragment)
        }

        // A paywall close event takes the same path as tapping close, so analytics and the pop
        // happen in the same way.
        controller.paywallController.closeListener
            .subscribe { close() }
            .disposeIn(disposeBag)

        // Draws the top bar once right away. The subscription below draws it again on each
        // saved-articles emission, so the Bookmark active state follows the saved list.
        configureTopBar(article, rootView, topBarConfig, close, activity)
        savedArticlesService?.articles?.subscribe { configureTopBar(article, rootView, topBarConfig, close, activity) }
            ?.disposeIn(disposeBag)

        // If the layout has no article container, the web view is not attached and loading still
        // proceeds.
        rootView.findViewById<FrameLayout>(R.id.m_article_container)
            ?.addView(controller.getWebViewWrapper().containerView)

        controller.load()
        newsArticleReaderController = controller
    }

    private fun configureTopBar(
        article: NewsArticle,
        rootView: View,
        topBarConfig: TopBarConfig,
        close: () -> Unit,
        activity: FragmentActivity
    ) {
        val share: () -> Unit = { share(article, activity) }
        // The callbacks map below always holds both actions, but the top bar shows only those
        // listed in availableActions.
        val bookmark = bookmarkCallback(this, article)

        val callbacks = mapOf("Share" to share, "Bookmark" to bookmark)
        val availableActions = mutableListOf<String>()
        // Share is offered only when the article has a share link URL.
        article.shareLinkUrl?.let {
            availableActions += "Share"
        }

        savedArticlesService?.let {
            availableActions += "Bookmark"
        }

        // Bookmark shows as active when the saved ids contain this article's publisherId. It is
        // false when there is no service or no current value.
        val active = savedArticlesService?.articles?.value?.contains(article.publisherId) ?: false
        setupTopBarInView(
            rootView,
            topBarConfig,
            availableActions,
            mapOf("Bookmark" to active),
            callbacks,
            close
        )

    }

    companion object {
        private const val ARTICLE = "ARTICLE"
        private const val SECTION = "SECTION"
        private const val NAVIGATION_SOURCE = "NAVIGATION_SOURCE"
        private const val KEY_NEWS_DISPLAY_CONFIGURATION = "news_display_configuration"

        /**
         * Returns whether both checks passed. It returns true even when the presenter value is
         * null and nothing is pushed.
         */
        fun pushArticleFragment(
            activity: Activity,
            article: NewsArticle,
            newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration,
            section: String,
            navigationSource: PageViewEventListener.PageViewEventNavigationSource,
            paywallContext: PaywallContext?,
        ): Boolean {
            // The paywall check runs only after the network check passes, so metered access is
            // never requested for an article that cannot load offline.
            var canProceed = checkNetwork(activity, article)
            if (canProceed) {
                canProceed = checkPaywall(article, activity, paywallContext, section)
            }

            if (canProceed) {
                val newArticleFragment = createFragment(
                    article,
                    newsArticlesDisplayConfiguration,
                    section,
                    navigationSource
                )
                Provider.libraryFragmentPresenter.value
                    ?.pushFragment(newArticleFragment, "NewNewsArticleFragment")
            }

            return canProceed
        }

        private fun createFragment(
            article: NewsArticle,
            articlesDisplayConfiguration: NewsArticlesDisplayConfiguration,
            section: String?,
            navigationSource: PageViewEventListener.PageViewEventNavigationSource
        ): Fragment {
            return NewsArticleReaderFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARTICLE, article)
                    putParcelable(
                        KEY_NEWS_DISPLAY_CONFIGURATION,
                        articlesDisplayConfiguration
                    )
                    putString(SECTION, section)
                    putSerializable(
                        NAVIGATION_SOURCE,
                        navigationSource
                    )
                }
            }
        }

        private fun checkPaywall(
            article: NewsArticle,
            activity: Activity,
            paywallContext: PaywallContext?,
            section: String
        ): Boolean {
            // With no paywall context, every article may be opened.
            if (paywallContext == null) {
                return true
            }

            val newsPaywall = paywallContext.newsPaywall
            // When a news paywall exists, there are three outcomes. Metered access without
            // full-article rights, or a premium need, lets the article open. NO_ACCESS is blocked.
            // Any other state opens without consuming the meter. For example, a user with full
            // access to a metered article reaches the NO_ACCESS test, fails it, and gets true.
            if (newsPaywall != null) {
                val access = newsPaywall.accessStateForArticle(article)
                if ((!paywallContext.newsAccess.userHasAccessToFullArticles &&
                            access == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL) ||
                    access == NewsArticleAccessState.NEEDS_PREMIUM_ACCESS
                ) {
                    if (access == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL) {
                        // Requested before the analytics call below, so the counts reported there
                        // are read after this request.
                        newsPaywall.requestMeteredAccessToArticle(article)
                    }

                    if (access == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL) {
                        onArticlePaymeterConsumed(
                            article, paywallContext.navigationSource, Gesture.TAP, section,
                            newsPaywall.numberOfRemainingFreeArticles,
                            newsPaywall.numberOfUsedFreeArticles,
                            newsPaywall.numberOfFreeArticlesForPeriod,
                            newsPaywall.paymeterConsumedByArticle(article)
                        )
                    }
                } else if (newsPaywall.accessStateForArticle(article) == NewsArticleAccessState.NO_ACCESS) {
                    showNoAccess(paywallContext, activity)
                    return false
                }
            } else if (article.meteredPaywallAccess == NewsSectionFeedArticle.MeteredPaywallAccess.FREE && !paywallContext.newsAccess.userHasAccessToFullArticles) {
                // ok to access article
            } else if (!paywallContext.newsAccess.userHasAccessToFullArticles) {
                // Without a news paywall: a FREE article opens for users lacking full access, any
                // other article is blocked for them, and users with full access always pass.
                showNoAccess(paywallContext, activity)
                return false
            }

            return true
        }

        private fun showNoAccess(paywallContext: PaywallContext, activity: Activity) {
            // Login is offered only to an unauthenticated user when login is enabled.
            val isLoginAvailable =
                !paywallContext.userProfile.isAuthenticated && paywallContext.userProfile.isUserLoginEnabled
            val localeContext = paywallContext.localeContext
            val appConfig = paywallContext.userProfile.appConfig
            // If any link in this chain is null, a null configuration is passed to the alert.
            val paywallConfig = appConfig?.paywallConfiguration
                ?.paywallDisplayConfiguration
                ?.noNewsAccessPaywallConfiguration
            showNoNewsAccessPaywallAlert(
                activity,
                localeContext,
                paywallConfig,
                isLoginAvailable,
                paywallContext.signInCallbacks,
            )
        }

        private fun checkNetwork(activity: Activity, article: NewsArticle): Boolean {
            val networkStateProvider = NetworkStateProvider(activity)
            // Blocks only when the device is offline and the article must load from an external
            // URL. Other articles may still open offline.
            if (!networkStateProvider.isInternetConnectionAvailable() && article.shouldBeLoadedFromExternalUrl()) {
                Toast.makeText(
                    activity,
                    LocaleContextHolder.localeContext
                        .getString(R.string.ui_article_not_available_in_offline_mode),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
            return true
        }
    }

}
