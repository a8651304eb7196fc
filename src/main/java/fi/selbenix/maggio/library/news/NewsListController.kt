/*
 * Drives a swipe-to-refresh news list. It builds the recycler view's adapter, layout manager, span
 * lookup and spacing from the feed's list display configuration, then applies view-model state to
 * the progress, failure and list views. Pull-to-refresh only calls requestFeedRefresh, and the
 * spinner is later cleared through setViewModel or cancelRefreshing. Tapping an article either
 * emits its external URL on externalUrlOpenObservable or pushes an article fragment. While
 * isActive is true, visibility changes from scrolling become impression beacon posts for newly
 * shown articles, and that subscription lives in disposeBag until onDestroyView clears it.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import fi.kaleva.android.R
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.layouts.NewsListLayoutManager
import fi.selbenix.maggio.library.news.layouts.NewsListMultiColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListSingleColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListSpacingItemDecoration
import fi.selbenix.maggio.library.news.layouts.NewsListSpanSizeLookup
import fi.selbenix.maggio.library.news.layouts.shouldUseSingleColumnLayout
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.news.styles.NewsListCellStyleFactory
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.ui.ImageLoading
import fi.selbenix.maggio.library.ui.SignInCallbacks
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import fi.selbenix.rxjava.subjects.PublishSubject

import java.net.URL
import java.util.concurrent.TimeUnit

internal class NewsListController(
    view: View,
    activity: Activity,
    imageLoaderFactory: NewsFeedFrontImageLoaderFactory,
    bannerAdViewProvider: FrontSectionBannerAdViewProvider?,
    groupId: String?,
    private val feedConfiguration: NewsFeedClientConfiguration,
    private val newsAccess: NewsAccess,
    private val userProfile: UserProfile,
    private val sectionTitle: String? = null,
    private val impressionBeaconPoster: ImpressionBeaconPoster,
    private val requestFeedRefresh: () -> Unit
) : SwipeRefreshLayout.OnRefreshListener {

    private val activity: Activity = activity
    private val imageLoaderFactory: NewsFeedFrontImageLoaderFactory = imageLoaderFactory
    private val bannerAdViewProvider: FrontSectionBannerAdViewProvider? = bannerAdViewProvider
    private val groupId: String? = groupId
    /**
     * The setter forwards every assignment to isActivePublisher, so impression tracking starts or
     * stops with it; assigning the same value again still emits.
     */
    var isActive: Boolean = false
        set(value) {
            field = value
            isActivePublisher.onNext(value)
        }
    /**
     * Created without an initial value, so the impression pipeline emits nothing until isActive
     * has been assigned at least once; after that, late subscribers get the latest value.
     */
    private val isActivePublisher: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * A PublishSubject keeps no history, so URLs emitted before anyone subscribes to
     * externalUrlOpenObservable are lost.
     */
    private val externalUrlOpenPublisher: PublishSubject<java.net.URL> = PublishSubject.create()
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext

    private val disposeBag = CompositeDisposable()

    private val newsListContainer: SwipeRefreshLayout = view.findViewById(R.id.m_news_list_refresh_container)
    var recyclerView: RecyclerView = view.findViewById(R.id.m_news_grid)
    private val progressBar: ProgressBar = view.findViewById(R.id.m_news_progressbar)
    private val loadingFailedView: TextView = view.findViewById(R.id.m_news_loading_failed)
    private val newsListAdapter: NewsListAdapter
    private val newsPaywall = NewsPaywallHolder.paywall

    var signInCallbacks: SignInCallbacks? = null

    init {
        newsListContainer.setOnRefreshListener(this)
        loadingFailedView.text = localeContext.getString(R.string.ui_news_loading_failed_text)

        val listConfiguration = feedConfiguration.listConfiguration
        // Without a list display configuration nothing can be laid out, so construction fails with
        // IllegalStateException when it or the list configuration is null.
        val listDisplayConfig = listConfiguration?.listDisplayConfig
            ?: throw IllegalStateException("news list display configuration is null")

        val availableWidthProvider = AvailableWidthProvider(activity, recyclerView)
        val useSingleColumnLayout = shouldUseSingleColumnLayout(activity, listDisplayConfig)
        // The adapter, layout manager, span size lookup and spacing decoration all receive this
        // same layouter, so they agree on the column arrangement.
        val layouter = if (useSingleColumnLayout) {
            NewsListSingleColumnLayouter(activity, availableWidthProvider, listDisplayConfig)
        } else {
            NewsListMultiColumnLayouter(activity, availableWidthProvider, listDisplayConfig)
        }
        val cellStyleFactory = NewsListCellStyleFactory(listDisplayConfig, activity)
        val adapterListener = AdapterListener(this)

        newsListAdapter = NewsListAdapter(
            activity,
            cellStyleFactory,
            adapterListener,
            layouter,
            imageLoaderFactory,
            bannerAdViewProvider
        )
        recyclerView.adapter = newsListAdapter

        val layoutManager = NewsListLayoutManager(activity, layouter)
        layoutManager.spanSizeLookup = NewsListSpanSizeLookup(newsListAdapter, layouter)
        recyclerView.layoutManager = layoutManager

        // This must run after newsListAdapter and the layout manager exist, because the pipeline
        // reads the adapter's items and the layout manager's visible positions.
        setUpImpressionBeacons(layoutManager)

        val newsListDivider = activity.resources.getDrawable(R.drawable.m_news_small_items_divider, null)
        val spacingLookup = SpacingLookup
        val decoration = NewsListSpacingItemDecoration(layouter, newsListDivider!!, spacingLookup)
        recyclerView.addItemDecoration(decoration)

        // Only single-column layouts get side padding. It is computed from the display width and
        // applied equally left and right, with top and bottom kept; a result of zero or less
        // leaves the padding untouched.
        if (useSingleColumnLayout) {
            val displaySize = ImageLoading.displaySize(activity)
            val newsListPadding = NewsListSingleColumnLayouter.paddingInPixels(activity, displaySize.width)

            if (newsListPadding > 0) {
                recyclerView.setPadding(
                    newsListPadding,
                    recyclerView.paddingTop,
                    newsListPadding,
                    recyclerView.paddingBottom
                )
            }
        }

        view.setBackgroundColor(listDisplayConfig.listBackgroundColor)
    }

    /**
     * An article with an external browser URL is handed to subscribers of
     * externalUrlOpenObservable; otherwise the article fragment is pushed using this controller's
     * feed settings, sign-in callbacks and section title.
     */
    internal fun onArticleClick(article: NewsArticle) {
        val url = article.externalBrowserUrl
        if (url != null) {
            externalUrlOpenPublisher.onNext(url)
        } else {
            NewsArticleFragment.pushNewsArticleFragment(
                activity,
                newsAccess,
                userProfile,
                feedConfiguration.articlesDisplayConfiguration,
                feedConfiguration.adSlotIdentifier,
                localeContext,
                signInCallbacks,
                PageViewEventListener.PageViewEventNavigationSource.SECTION_FRONT,
                article,
                newsPaywall,
                groupId,
                sectionTitle = sectionTitle
            )
        }
    }

    private fun setUpImpressionBeacons(layoutManager: NewsListLayoutManager) {
        data class VisibleArticles(
            val visible: Collection<NewsArticle>,
            val new: Collection<NewsArticle>
        )

        val initialVisibleArticles = VisibleArticles(emptyList(), emptyList())

        // combineLatest emits whenever either the active flag or the adapter's visible views
        // change. Inactive emissions are filtered out, and the 300 ms debounce waits for scrolling
        // to settle before the first-to-last visible position range is read. distinctUntilChanged
        // then drops ranges equal to the last one.
        Observable.combineLatest(this.isActivePublisher, newsListAdapter.visibleViewsChanged) { isActive: Boolean, _: Unit -> isActive }
            .filter { it }
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { IntRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()) }
            .distinctUntilChanged()
            .map { range ->
                val listItems = newsListAdapter.listItems ?: return@map emptyList<NewsArticle>()
                val items = range.mapNotNull { listItems[it] }
                val articles = items.mapNotNull {
                    // Only ARTICLE rows contribute, so other row types in the visible range never
                    // produce beacons.
                    if (it.type == NewsListAdapter.ListItemType.ARTICLE) {
                        it.item as NewsArticle?
                    } else {
                        null
                    }
                }
                return@map articles
            }
            // Only articles that were not visible in the previous emission count as newly shown
            .scan(initialVisibleArticles) { previousValue, newValue ->
                val previousVisibleArticleIds = previousValue.visible.map { it.id }.toSet()
                // For example, if the previously visible ids were {a, b} and the visible list is
                // now [b, c], new is [c], and [b, c] becomes the visible set for the next
                // comparison.
                val newArticles = newValue.filter { it.id !in previousVisibleArticleIds }
                VisibleArticles(newValue, newArticles)
            }
            .map { it.new.flatMap { it.impressionBeacons ?: emptyList() } }
            .subscribeBy(onNext = ImpressionBeaconSubscriber(impressionBeaconPoster)).disposeIn(disposeBag)
    }

    /**
     * This clears only the pull-to-refresh spinner; the progress bar and list visibility are left
     * as setViewModel last set them.
     */
    fun cancelRefreshing() {
        newsListContainer.isRefreshing = false
    }

    val externalUrlOpenObservable: Observable<java.net.URL> get() = externalUrlOpenPublisher

    fun onConfigurationChanged() {
        newsListAdapter.notifyDataSetChanged()
    }

    fun onDestroyView() {
        // clear disposes the beacon subscription. Since it is only set up in the constructor,
        // impressions stop for the rest of this controller's life.
        disposeBag.clear()
    }

    /**
     * The list does not reload itself here; the owner's callback is expected to eventually deliver
     * a new view model.
     */
    override fun onRefresh() {
        requestFeedRefresh()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * INVISIBLE keeps each view's layout space. The refresh spinner follows isProgressBarVisible,
     * and a null newsFeed leaves the adapter's previous contents in place.
     */
    fun setViewModel(viewModel: ViewModel) {
        progressBar.visibility = if (viewModel.isProgressBarVisible) View.VISIBLE else View.INVISIBLE
        loadingFailedView.visibility = if (viewModel.isLoadingFailedViewVisible) View.VISIBLE else View.INVISIBLE
        newsListContainer.visibility = if (viewModel.isGridViewVisible) View.VISIBLE else View.INVISIBLE
        newsListContainer.isRefreshing = viewModel.isProgressBarVisible
        viewModel.newsFeed?.let {
            newsListAdapter.setContentWithResponse(it)
        }
    }
}
