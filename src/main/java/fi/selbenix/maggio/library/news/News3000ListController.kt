/*
 * Lays out a news feed as a vertical stack of rows, each a horizontally scrolling row controller,
 * and attaches only the rows near the viewport. Display info, the feed and update parameters are
 * combined into one source data pass, and load() hands it to the feed styling controller. Each
 * layout output then updates the layout view provider and calls reload(), which rebuilds row
 * frames, sizes the content view, attaches visible rows and refreshes the sticky item. Scrolling
 * recycles rows that leave the viewport into a pool and reuses them for rows that enter it, and
 * reports the visible article indexes after a debounce. A sticky item is shown by a nested
 * controller of the same class running in stickyOnly mode.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.common.Assertions
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.UiHelpers
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.allLetTuple
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.FeedStylingControllerProvider
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.ListPositionedItem
import fi.selbenix.maggio.library.n3k.MutableLayoutPoint
import fi.selbenix.maggio.library.n3k.SdkBlueConic
import fi.selbenix.maggio.library.n3k.SDKIntegrations
import fi.selbenix.maggio.library.n3k.Size
import fi.selbenix.maggio.library.n3k.Sticky
import fi.selbenix.maggio.library.n3k.UserIsSignedInProvider
import fi.selbenix.maggio.library.n3k.ViewInfo
import fi.selbenix.maggio.library.n3k.colorMode
import fi.selbenix.maggio.library.n3k.pxToPoints
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.setFrame
import fi.selbenix.maggio.library.n3k.toAndroidRectInPixels
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.ContainerVisibilityListener
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.rxjava.Maybe
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.net.URL
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * When stickyOnly is true, none of the list's child views are looked up from view, the layout
 * output is reduced to at most one row holding the sticky item, and with no scroll view that row 0
 * always counts as visible. feedStylingId picks the shared feed styling controller that every pass
 * and tap goes through.
 */
internal class News3000ListController(
    private val activity: Activity,
    private val userProfile: UserProfile,
    private val feedConfiguration: NewsFeedClientConfiguration,
    section: String,
    groupId: String?,
    private val feedStylingId: String,
    view: View,
    contentView: TouchInterceptorFrameLayout?,
    private val feedUrl: String?,
    private val feedProvider: NewsFeedProviderImpl? = null,
    private val dynamicContent: Boolean = false,
    private val precacheImages: Boolean = true,
    private val articleOpener: ((selectedArticle: NewsSectionFeedArticle) -> Unit)? = null,
    private val bannerAdViewProvider: SectionFrontBannerAdViewProvider?,
    private val stickyOnly: Boolean = false,
    private val scope: CoroutineScope
) : News3000RowScrollViewController.News3000RowScrollViewControllerDelegate, SwipeRefreshLayout.OnRefreshListener, ContainerVisibilityListener {
    /**
     * Everything a single load() needs; the last one is kept so that loadCurrent can replay it
     * with force set and no new input.
     */
    data class N3KSourceData (
        val rect: LayoutRect,
        val density: Double,
        val textScale: Double,
        val feed: NewsFeed,
        val news3000Config: LayoutSpecification,
        val updateParams: UpdateParameters,
    )

    /**
     * rect is the screen in dp with its origin at zero and screenSize is the same area in pixels,
     * both built by displayInfo.
     */
    data class DisplayInfo (
        val rect: LayoutRect,
        val density: Double,
        val textScale: Double,
        val screenSize: Size,
    )

    /**
     * One combineLatest emission. layoutSpec is read from the provider at combine time and can be
     * null, which drops the pass.
     */
    data class LayoutPassSpecification (
        val displayInfo: DisplayInfo,
        val feed: NewsFeed,
        val layoutSpec: LayoutSpecification?,
        val updateParameters: UpdateParameters,
    )

    /**
     * Only three combinations can be built: none (false, false), force (true, false) and
     * invalidate ads (true, true), so invalidating ads always forces too.
     */
    class UpdateParameters private constructor(
        @get:JvmName("getForce") val force: Boolean,
        @get:JvmName("getInvalidateAds") val invalidateAds: Boolean) {

        companion object {
            fun makeNone(): UpdateParameters {
                return UpdateParameters(false, false)
            }

            fun makeForce(): UpdateParameters {
                return UpdateParameters(true, false)
            }

            fun makeInvalidateAds(): UpdateParameters {
                return UpdateParameters(true, true)
            }
        }
    }

    /**
     * Starts as the constructor value. If it begins with "http", an enabled pass replaces it with
     * the feed section's name when there is one. It is the navigation source for opened articles
     * and links.
     */
    private var section: String

    /**
     * The root view; onDestroyView sets it to null, after which loading, tapping and row display
     * return early.
     */
    var view: View? = view
        private set

    /**
     * Feeds externalUrlOpenObservable with articles that carry an external browser URL.
     */
    private val externalUrlOpenPublisher = PublishSubject.create<URL>()
    /**
     * Feeds requestFeedRefreshObservable each time pull-to-refresh fires.
     */
    private val requestFeedRefreshPublisher = PublishSubject.create<Unit>()

    private val cpuPoolExecutor: Executor = ExecutorPool.cpuPoolExecutor
    /**
     * Row index to the row scroller currently attached to contentView; only rows seen as visible
     * have an entry.
     */
    private val rowViewControllers: MutableMap<Int, News3000RowScrollViewController> = mutableMapOf()
    /**
     * Detached, reset scrollers; dequeueRowScroller takes from the end before building a new one.
     */
    private val unusedRowViewControllers: MutableList<News3000RowScrollViewController> = mutableListOf()
    private val disposeBag = CompositeDisposable()
    /**
     * Jobs of the two layout output collectors; releaseStickyListController cancels them for the
     * nested controller.
     */
    private val collectorJobs = mutableListOf<Job>()
    /**
     * The three subjects feed combinedNewsObservable, which emits nothing until each of them has
     * emitted once and then re-emits on any one of them.
     */
    private val displayInfoPublishSubject = PublishSubject.create<DisplayInfo>()
    private val newsFeedPublishSubject = PublishSubject.create<NewsFeed>()
    private val updatePublishSubject = PublishSubject.create<UpdateParameters>()
    /**
     * Main looper handler that delays image precaching by 2000 ms after each image list.
     */
    private val delayHandler = Handler(Looper.getMainLooper())
    private val assetPackHolder = Provider.static.assetPackProvider
    /**
     * Per-row items of the latest layout output, indexed [row][item] by articlesForIndexes and
     * positionedItemAtIndex.
     */
    private var positionedItems = emptyList<List<ListPositionedItem>>()
    /**
     * Per-row item frames in points from the layout view provider; rowFrames holds one union rect
     * per row.
     */
    private var frames: List<List<LayoutRect>> = emptyList()
    private var rowFrames: List<LayoutRect> = emptyList()
    /**
     * Builds a pass from the latest display info, feed and update parameters plus the current
     * layout spec. Passes without a spec become Maybe.never, so flatMapMaybe emits nothing for
     * them.
     */
    private val combinedNewsObservable =
        Observable.combineLatest(displayInfoPublishSubject, newsFeedPublishSubject, updatePublishSubject) { displayInfo, feed, updateParameters ->
            LayoutPassSpecification(
                displayInfo,
                feed,
                getLayoutSpec(),
                updateParameters
            )
        }.flatMapMaybe { specification ->
            val layoutSpec = specification.layoutSpec
            if (layoutSpec == null) {
                Maybe.never<N3KSourceData>()
            } else {
                Maybe.just(
                    N3KSourceData(
                        specification.displayInfo.rect, specification.displayInfo.density, specification.displayInfo.textScale,
                        specification.feed,
                        layoutSpec,
                        specification.updateParameters
                    )
                )
            }
        }
    /**
     * Scratch Rect filled for each row in visibleRowsWithExtraHeightRatio instead of a new one per
     * row.
     */
    private val rowFrame = Rect()
    private val screenScale = Helpers.getDisplayDpiScaleCeiled(activity)
    /**
     * Raw sets of rows that intersect the viewport; the pipeline built in init debounces and maps
     * them.
     */
    private val visibleIndexesOnScrollingChangedPublisher = PublishSubject.create<Set<Int>>()
    private val visibleNewsArticlesPublisher = PublishSubject.create<Collection<NewsSectionFeedArticle>>()
    /**
     * Sets of visible item indexes, exposed through visibleNewsIndexesObservable.
     */
    private val visibleNewsIndexPublisher = PublishSubject.create<MutableSet<NewsListIndex>>()

    private var scrollView: NestedScrollView? = null
    private var progressBar: ProgressBar? = null
    private var loadingFailedView: TextView? = null
    private var newsListContainer: SwipeRefreshLayout? = null
    private var stickyViewContainer: FrameLayout? = null
    private val urlMaker: News3000ImageURLMaker

    private var contentView: TouchInterceptorFrameLayout? = null

    private var stickyItem : ListPositionedItem? = null
    private var imageCacher: News3000ImageCacher? = null
    private var feed: NewsFeed? = null
    private var groupId: String? = null
    private var sourceData: N3KSourceData? = null
    private var layoutViewProvider: News3000LayoutViewProvider? = null
    private var stickyListController: News3000ListController? = null

    init {
        // In stickyOnly mode these stay null, so scrolling, progress, failure text and
        // pull-to-refresh all become no-ops.
        if (!stickyOnly) {
            scrollView = view.findViewById(R.id.m_n3k_content_scroll_view)
            progressBar = view.findViewById(R.id.m_news_progressbar)
            loadingFailedView = view.findViewById(R.id.m_news_loading_failed)
            newsListContainer = view.findViewById(R.id.m_news_list_refresh_container)
            stickyViewContainer = view.findViewById(R.id.m_sticky_view_container)
        }
        // These views are kept out of the parent's saved and restored instance state.
        this.contentView = contentView?.apply {
            setSaveFromParentEnabled(false)
        }
        scrollView?.apply {
            setSaveFromParentEnabled(false)
        }

        this.groupId = groupId
        this.section = section

        // The view property is already set from the constructor argument here, so displayInfo
        // returns null, and !! throws, only when the resources have no display metrics.
        val info = displayInfo(view.resources.configuration)!!

        getFeedStylingController()?.setAdStorage(bannerAdViewProvider?.bannerAdViews)

        val screenSizeCopy = info.screenSize

        // The URL maker gets the pixel screen size and the ceiled dpi scale;
        // onConfigurationChanged updates the size later.
        urlMaker = News3000ImageURLMaker(screenSize = screenSizeCopy, screenScale = screenScale)

        // Without precacheImages the cacher stays null and image lists from the styling controller
        // are ignored.
        if (precacheImages) {
            imageCacher = News3000ImageCacher(urlMaker) { urls: List<URL> ->
                CoilCacheWarmer.precacheImages(activity, urls)
            }
        }

        // If no feed styling controller exists yet, none of these subscriptions are made and
        // layoutViewProvider stays null, so nothing is ever laid out or tappable.
        getFeedStylingController()?.let { feedStylingController ->
            this.layoutViewProvider = layoutViewProvider(feedStylingController)

            // Any change to the saved articles list forces a new pass; combineLatest re-emits it
            // with the latest display info and feed.
            feedStylingController.driverFactory.savedArticles.currentArticles.distinctUntilChanged()
                .subscribeBy(onNext = {
                    updatePublishSubject.onNext(UpdateParameters.makeForce())
                })
                .disposeIn(disposeBag)

            // Each image list schedules caching 2 s later on the main looper.
            feedStylingController.imagesObservable.subscribeBy(onNext = { translations ->
                delayHandler.postDelayed({
                    imageCacher?.cacheImages(translations)
                }, 2000L)
            })
                .disposeIn(disposeBag)

            // When the styling controller skips layout, the loading and failure state is still
            // settled for the current feed without a pass.
            feedStylingController.getSkipLayoutObservable().subscribeBy(onNext = {
                setViewModel(ViewModel.newLoadedViewModel(feed))
            })
                .disposeIn(disposeBag)

            // In stickyOnly mode the sticky item becomes a single row with a single item, or no
            // rows at all. Otherwise the full rows are kept and the sticky item is stored for
            // updateStickyView. The provider is updated before reload() so that reload reads the
            // new frames.
            feedStylingController.getLayoutOutput().onEach { layoutResult ->
                val positionedItems = if (stickyOnly) {
                    layoutResult.stickyItem?.let { listOf(listOf(it)) } ?: emptyList()
                } else {
                    stickyItem = layoutResult.stickyItem
                    layoutResult.positionedItems
                }
                this.positionedItems = positionedItems
                layoutResult.backgroundColor?.let { backgroundColor ->
                    setBackgroundColor(backgroundColor.colorForCurrentTheme(this.contentView?.context))
                }
                this.layoutViewProvider?.updateWithLayoutOutput(layoutResult)
                // reloadItems asserts the main thread, so scope has to run this collector on it.
                reload()
            }.launchIn(scope).also { collectorJobs.add(it) }

            // A change of a shared state key that the latest layout output read triggers a forced
            // load of the last stored source data. Until load() has stored some, loadCurrent() does nothing.
            feedStylingController.getLayoutOutput().flatMapLatest { delayedOutput ->
                flow { collectAccessedStates(delayedOutput) }
            }.onEach {
                loadCurrent()
            }.launchIn(scope).also { collectorJobs.add(it) }

        }

        // Default background until a layout output brings its own color.
        this.contentView?.setBackgroundColor(ColorGroup.defaultBackground.colorForCurrentTheme(this.contentView?.context))


        // Rows that left the viewport are recycled before new ones are shown, so their scrollers
        // can be reused at once. For example, with rows 2, 3 and 4 attached and rows 3, 4 and 5
        // visible, row 2 is recycled and row 5 displayed.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            val visibleRows = getVisibleRows()
            val currentRows = rowViewControllers.keys
            val unusedRows = currentRows.subtract(visibleRows)
            val newVisibleRows = visibleRows.subtract(currentRows)

            recycleRowScrollers(unusedRows)

            for (row in newVisibleRows) {
                displayRowScroller(row)
            }

            // Visible indexes are posted only when the set of attached rows changed; plain
            // horizontal or in-row movement posts nothing here.
            if (unusedRows.isNotEmpty() || newVisibleRows.isNotEmpty()) {
                postVisibleIndexesAfterVisibleRowsChanged()
            }
        })

        newsListContainer?.setOnRefreshListener(this)

        this.contentView?.apply {
            isClickable = true
            // Returning true consumes the tap only when an item or link handled it.
            tapHandler = { event ->
                tapAction(event) != SelectionItemAction.NOT_HANDLED
            }
        }

        // An old right or bottom of 0 means the scroll view had no size before, so this is its
        // first real layout and measuredHeight is now usable by getVisibleRows.
        scrollView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, oldRight, oldBottom ->
            // Reloading needed only on first layout
            if (oldRight == 0 || oldBottom == 0) {
                reloadItems()
            }
        }

        // Disabled configurations are dropped before load, and load runs on the UI scheduler.
        combinedNewsObservable
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(onNext = {
                if (!it.news3000Config.enable) {
                    return@subscribeBy
                }
                if (this.section.startsWith("http")) {
                    this.section = it.feed.section?.name ?: this.section
                }
                load(it)
            })
            .disposeIn(disposeBag)

        val feedStylingController = getFeedStylingController()
        feedStylingController?.setNewViewInfo(ViewInfo(
            colorMode(view.context),
            info.density,
            info.rect
        ))

        // Emitted from a pool thread, so combining and flatMapMaybe run there and only load is
        // moved to the UI thread.
        cpuPoolExecutor.execute {
            displayInfoPublishSubject.onNext(info)
        }

        // Waits 300 ms after scrolling settles and drops repeated row sets, then maps rows to item
        // indexes on the UI thread, where rowViewControllers is read. With rows 0 and 1, where row
        // 0 shows items 0 and 1 and row 1 shows item 2, this gives (0,0), (0,1) and (1,2).
        visibleIndexesOnScrollingChangedPublisher
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(UiScheduler.scheduler)
            .distinctUntilChanged()
            .map { visibleIndexesOnRows(it) }
            .doOnNext { visibleNewsIndexPublisher.onNext(it.toMutableSet()) }
            .map { articlesForIndexes(it) }
            .subscribe(visibleNewsArticlesPublisher)

        // Starts the update parameters as invalidate-ads and replaces them with none on the next
        // turn of the current looper. combineLatest uses whichever is latest once display info and
        // feed have also arrived.
        updatePublishSubject.onNext(UpdateParameters.makeInvalidateAds())

        AndroidVersionUtils.currentLooperHandler()
            .postDelayed(0) {
                updatePublishSubject.onNext(UpdateParameters.makeNone())
            }

        loadingFailedView?.setText(activity.getString(R.string.ui_news_loading_failed_text))
    }

    /**
     * The article tap handler holds the controller only weakly and reports false once it is gone.
     */
    private fun layoutViewProvider(feedStylingController: FeedStylingController): News3000LayoutViewProvider {
        val weakThis = WeakReference(this)

        val singleImageLoading = Provider.imageLoading.single
        val mainImageLoaderSingle = singleImageLoading.map { it.mainImageLoader }
        val cacheSingle = singleImageLoading.map { it.cache }
        val newsCacheSingle: Single<Optional<NewsCache>> = Provider.newsCache.single
        // The first lookup asks the news cache for the exact asset and the second for its largest
        // asset ignoring query parameters.
        val localAsyncImageProvider = LocalAsyncImageProvider(
            { url: URL -> newsCacheSingle.newsCacheImage { it?.asset(url) } },
            { url: URL -> newsCacheSingle.newsCacheImage { it?.largestAssetIgnoringQueryParameters(url) } }
        )
        return News3000LayoutViewProvider(
            context = activity,
            imageURLMaker = urlMaker,
            feedStylingController = feedStylingController,
            articleTapHandler = { weakThis.get()?.onArticleClick(it) ?: false },
            urlTapHandler = { universalLink: String ->
                val universalLinkOpener = Provider.universalLinkOpener.value

                if (universalLinkOpener != null) {
                    Log.info("Trying to open URL from front section item: $universalLink")
                    universalLinkOpener.tryToOpenUniversalLink(
                        url = universalLink,
                        source = NavigationSource.SectionFront(this.section),
                        articleIdentification = null,
                        completionHandler = { }
                    )
                } else {
                    SelectionItemAction.NOT_HANDLED
                }
            },
            bannerAdViewProvider = bannerAdViewProvider,
            scope = this.scope,
            imageLoader = mainImageLoaderSingle,
            imageLoaderMemoryCache = cacheSingle,
            localAsyncImageProvider = localAsyncImageProvider,
            stickyOnly = stickyOnly
        )
    }

    /**
     * Replays the last stored pass with force set; does nothing before load() has stored one.
     */
    private fun loadCurrent() {
        val sourceData = sourceData ?: return
        load(
            N3KSourceData(
                sourceData.rect,
                sourceData.density,
                sourceData.textScale,
                sourceData.feed,
                sourceData.news3000Config,
                UpdateParameters.makeForce()
            )
        )
    }

    /**
     * After onDestroyView contentView is null and the scroller stays detached.
     */
    private fun addChild(child: News3000RowScrollViewController) {
        val contentView = this.contentView
        if (contentView != null) {
            contentView.addView(child.scrollView)
        }
    }

    /**
     * Returns null only when the pool is empty and the view or its context is gone.
     */
    private fun dequeueRowScroller(): News3000RowScrollViewController? {
        return unusedRowViewControllers.removeLastOrNull() ?: view?.context?.let { News3000RowScrollViewController(it) }
    }

    private fun getFeedStylingControllerProvider(): FeedStylingControllerProvider? {
        return Provider.async?.feedStylingControllerProvider
    }

    private fun getFeedStylingController(): FeedStylingController? {
        return getFeedStylingControllerProvider()?.getFeedStylingController(feedStylingId)
    }

    /**
     * Null until the async provider and its layout spec provider exist, which drops the pass.
     */
    private fun getLayoutSpec(): LayoutSpecification? {
        val layoutSpecProvider = Provider.async?.layoutSpecProvider ?: return null
        return layoutSpecProvider.layoutSpec
    }

    /**
     * Indexes out of range or pointing at items with no article are skipped; the order follows the
     * input collection.
     */
    private fun articlesForIndexes(indexes: Collection<NewsListIndex>): List<NewsSectionFeedArticle> {
        val items = mutableListOf<NewsSectionFeedArticle>()
        for (index in indexes) {
            val article = positionedItems.getOrNull(index.row)?.getOrNull(index.item)?.article?.articleItem?.articleInfo?.article ?: continue
            items.add(article)
        }
        return items
    }

    /**
     * Rows with no attached scroller are skipped; each attached row reports its own visible item
     * indexes.
     */
    private fun visibleIndexesOnRows(visibleRows: Set<Int>): Set<NewsListIndex> {
        val indexes = mutableSetOf<NewsListIndex>()

        for (row in visibleRows) {
            val scroller = rowViewControllers[row] ?: continue

            val itemIndexes = scroller.visibleIndexes

            for (item in itemIndexes) {
                val index = NewsListIndex(row, item)
                indexes.add(index)
            }
        }

        return indexes
    }

    /**
     * Detaches and resets the scroller, then moves it from the attached map to the pool; a row
     * with no scroller only logs.
     */
    private fun recycleRowScroller(row: Int) {
        val scroller = rowViewControllers[row]
        if (scroller == null) {
            Log.error("No scroller found at $row")
            return
        }
        scroller.removeFromParent()
        scroller.prepareForReuse()

        rowViewControllers.remove(row)
        unusedRowViewControllers.add(scroller)
    }

    private fun recycleRowScrollers(controllers: Set<Int>) {
        for (controller in controllers) {
            recycleRowScroller(controller)
        }
    }

    /**
     * Row indexes come from rowFrames, which reloadItems builds one-to-one from frames. The
     * delegate is passed weakly. The scroller spans the full view width converted from pixels to
     * points, at the row's y and height.
     */
    private fun displayRowScroller(row: Int) {
        val view = this.view ?: return
        val rowFrames = frames[row]
        val scroller = dequeueRowScroller() ?: return
        scroller.setRowData(rowFrames, row)
        scroller.setDelegate(WeakReference(this))

        rowViewControllers[row] = scroller
        scroller.setScrollingEnabled(shouldEnableScrolling(row))
        scroller.removeFromParent()
        addChild(scroller)
        scroller.scrollView.setFrame(0.0, this.rowFrames[row].y, view.width.toDouble().pxToPoints(), this.rowFrames[row].height)

        scroller.reloadItems()
    }

    private fun removeAllViews() {
        // The keys are copied because recycleRowScroller removes entries from the map while this
        // loop runs.
        val keys = rowViewControllers.keys.toIntArray()
        for (key in keys) {
            recycleRowScroller(key)
        }
    }

    private fun isUserLoggedIn(): Boolean {
        return Provider.async?.loginStateProvider?.isUserLoggedIn == true
    }

    /**
     * Only ACTION_UP is handled. The touch is in contentView pixels, so the row is found by
     * testing it against each row frame in pixels. The point is then converted to points and
     * shifted by that row's horizontal scroll, so a tap at x 100 points in a row scrolled by 200
     * points becomes x 300.
     */
    private fun tapAction(event: MotionEvent?): SelectionItemAction {
        val view = this.view ?: return SelectionItemAction.NOT_HANDLED
        if (event?.action != MotionEvent.ACTION_UP) return SelectionItemAction.NOT_HANDLED

        // First resolve the row
        val x = event.x
        val y = event.y
        val row = this.rowFrames.indexOfFirst { it.toAndroidRectInPixels().contains(x.toInt(), y.toInt()) }
        if (row == -1) return SelectionItemAction.NOT_HANDLED

        // Then let the row resolve the item
        val rowViewController = rowViewControllers[row] ?: return SelectionItemAction.NOT_HANDLED
        val location = MutableLayoutPoint(x.toDouble().pxToPoints(), y.toDouble().pxToPoints()).moving(rowViewController.scrollView.scrollX.toDouble().pxToPoints(), 0.0)
        val action = layoutViewProvider?.didSelectItem(location, view)

        return action ?: SelectionItemAction.NOT_HANDLED
    }

    private fun getVisibleRows(): List<Int> {
        // Rows are attached a tenth of the viewport height ahead of being seen.
        val extraRowSizeAsPortionOfPage = 0.1
        return visibleRowsWithExtraHeightRatio(extraRowSizeAsPortionOfPage)
    }

    private fun visibleRowsWithExtraHeightRatio(extraHeightRatio: Double): List<Int> {
        val scrollView = this.scrollView

        // The bounds grow by extra above and by twice extra below. With height 2000, scrollY 500
        // and ratio 0.1, extra is 200 and the bounds run from 300 to 2900.
        val scrollBounds = if (scrollView != null) {
            val width = scrollView.measuredWidth
            val height = scrollView.measuredHeight
            val offsetY = scrollView.scrollY
            val extra = (height * extraHeightRatio).toInt()
            Rect(
                0,
                offsetY - extra,
                width,
                offsetY + height + extra * 2
            )
        } else {
            // With no scroll view, the sticky-only controller treats its one row as visible; a
            // destroyed list has none.
            return if (stickyOnly) listOf(0) else emptyList()
        }

        val visibleRows = mutableListOf<Int>()

        rowFrames.forEachIndexed { index, rowFrame ->
            rowFrame.toAndroidRectInPixels(this.rowFrame)
            val x = this.rowFrame.left
            val y = this.rowFrame.top
            // These hold the row's right and bottom edges, the values Rect.intersects takes; edges
            // that only touch do not count.
            val width = this.rowFrame.right
            val height = this.rowFrame.bottom

            if (scrollBounds.intersects(x, y, width, height)) {
                visibleRows.add(index)
            }
        }

        return visibleRows
    }

    val externalUrlOpenObservable: Observable<URL>
        get() = externalUrlOpenPublisher

    val requestFeedRefreshObservable: Observable<Unit>
        get() = requestFeedRefreshPublisher

    val visibleNewsIndexesObservable: Observable<MutableSet<NewsListIndex>>
        get() = visibleNewsIndexPublisher

    /**
     * Delegate answers are looked up by the asking controller's row index.
     */
    override fun itemFrames(controller: News3000RowScrollViewController): List<LayoutRect> {
        return this.frames[controller.getRowIndex()]
    }

    /**
     * A row's scrollable background is taken from its first item's index.
     */
    override fun scrollableBackground(controller: News3000RowScrollViewController): Int? {
        return layoutViewProvider?.scrollableBackground(NewsListIndex(controller.getRowIndex(), 0))
    }

    override fun viewAt(index: Int, controller: News3000RowScrollViewController): NewsItemView? {
        return layoutViewProvider?.viewAt(NewsListIndex(controller.getRowIndex(), index))
    }

    override fun releaseView(itemView: NewsItemView, controller: News3000RowScrollViewController) {
        layoutViewProvider?.releaseView(itemView)
    }

    /**
     * Updates the URL maker and view info, then emits display info on the calling thread, which
     * reruns layout with the latest feed and update parameters. Nothing happens once the view is
     * gone.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        val info = displayInfo(newConfig)
        if (info != null) {
            val view = this.view
            if (view != null) {
                val screenSizeCopy = info.screenSize
                urlMaker.updateScreenSize(screenSizeCopy)

                getFeedStylingController()?.setNewViewInfo(ViewInfo(
                    colorMode = colorMode(view.context),
                    scale = info.density,
                    bounds = info.rect
                ))

                displayInfoPublishSubject.onNext(info)
            }
        }
    }

    /**
     * Notifies every ContainerVisibilityAwareView in the view hierarchy.
     */
    override fun onContainerAppeared() {
        UiHelpers.iterateViewHierarchy(view) {
            if (it is ContainerVisibilityAwareView) {
                it.onContainerAppear()
            }
        }
    }

    override fun onContainerDisappeared() {
        UiHelpers.iterateViewHierarchy(view) {
            if (it is ContainerVisibilityAwareView) {
                it.onContainerDisappear()
            }
        }
    }

    /**
     * Nulls every view reference so that later calls return early, disposes the provider and the
     * sticky controller, and clears the Rx subscriptions. With dynamicContent the provider is also
     * asked to invalidate the styling controller for feedStylingId.
     */
    fun onDestroyView() {
        scrollView = null
        contentView = null
        progressBar = null
        loadingFailedView = null
        stickyViewContainer = null
        newsListContainer = null
        layoutViewProvider?.dispose()
        layoutViewProvider = null
        view = null
        stickyListController?.onDestroyView()
        stickyListController = null
        disposeBag.clear()

        if (dynamicContent) {
            getFeedStylingControllerProvider()?.invalidateFeedStylingController(feedStylingId)
        }
    }

    /**
     * The view model is updated for any input, including null or the same feed. Only a non-null
     * feed that differs by equality is published from a pool thread, starts ad preloading and is
     * passed to the sticky controller.
     */
    fun onFeedUpdated(feed: NewsFeed?) {
        setViewModel(ViewModel.newLoadedViewModel(feed))

        val oldFeed = this.feed
        if (feed != null && (oldFeed == null || oldFeed != feed)) {
            this.feed = feed

            cpuPoolExecutor.execute {
                newsFeedPublishSubject.onNext(feed)
            }

            feed.bannerAds?.let {
                bannerAdViewProvider?.preloadAds(it.toList())
            }

            stickyListController?.onFeedUpdated(feed)
        }
    }

    override fun onRefresh() {
        requestFeedRefreshPublisher.onNext(Unit)
    }

    /**
     * Throws when the row or item is out of range.
     */
    fun positionedItemAtIndex(index: NewsListIndex): ListPositionedItem {
        return positionedItems[index.row][index.item]
    }

    fun cancelRefreshing() {
        newsListContainer?.isRefreshing = false
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    fun setBackgroundColor(color: Int) {
        contentView?.setBackgroundColor(color)
    }

    /**
     * The progress bar is always hidden; the refresh spinner shows while either loading or
     * refreshing.
     */
    fun setViewModel(model: ViewModel) {
        progressBar?.visibility = View.INVISIBLE
        loadingFailedView?.visibility =
            if (model.isLoadingFailedViewVisible) View.VISIBLE else View.INVISIBLE
        newsListContainer?.isRefreshing = model.isProgressBarVisible || model.isRefreshing
    }

    /**
     * False until a layout view provider exists.
     */
    fun shouldEnableScrolling(row: Int): Boolean {
        return layoutViewProvider?.shouldEnableScrolling(row) ?: false
    }

    fun viewDidAppear() {
        layoutViewProvider?.viewDidAppear()
        stickyListController?.viewDidAppear()
    }

    fun viewDidDisappear() {
        layoutViewProvider?.viewDidDisappear()
        stickyListController?.viewDidDisappear()
    }

    /**
     * For a 360 by 640 dp screen at density 3.0, rect is 360 by 640 and screenSize 1080 by 1920.
     * textScale is scaledDensity over density, so 3.3 over 3.0 gives 1.1.
     */
    private fun displayInfo(configuration: Configuration): DisplayInfo? {
        val view = this.view
        if (view != null) {
            val metrics = view.resources?.displayMetrics
            if (metrics != null) {
                val safeAreaRect = LayoutRect(
                    0.0,
                    0.0,
                    configuration.screenWidthDp.toDouble(),
                    configuration.screenHeightDp.toDouble()
                )
                val density = metrics.density.toDouble()
                val textScale = (metrics.scaledDensity / metrics.density).toDouble()
                val screenSize = Size(
                    configuration.screenWidthDp.toDouble() * density,
                    configuration.screenHeightDp.toDouble() * density
                )

                return DisplayInfo(
                    safeAreaRect,
                    density,
                    textScale,
                    screenSize
                )
            }
        }
        return null
    }

    /**
     * The pass is stored before the early returns, so loadCurrent can replay it once assets, items
     * or the view are available. A feed with no content hash gets a random one, so each such load
     * has a distinct hash.
     */
    private fun load(sourceData: N3KSourceData) {
        this.sourceData = sourceData

        val cachingAssetAccess = assetPackHolder.cachingAssetAccess ?: return

        val feed = sourceData.feed
        val items = feed.items ?: return

        val view = this.view ?: return

        val force = sourceData.updateParams.force
        // Ads are invalidated only for the invalidate-ads combination, before the styling
        // controller loads.
        if (sourceData.updateParams.invalidateAds) {
            bannerAdViewProvider?.invalidateWithoutResizeCallbacks()
        }

        val contentHash = feed.contentHash ?: UUID.randomUUID().toString()
        val sdkIntegrations = SDKIntegrations(SdkBlueConic.create(activity))
        getFeedStylingController()?.load(
            items,
            contentHash,
            feed.section,
            sourceData.news3000Config,
            cachingAssetAccess,
            sourceData.textScale,
            ViewInfo(
                colorMode(view.context),
                sourceData.density,
                sourceData.rect,
            ),
            force,
            Collections.singletonMap("feedURL", feedUrl ?: ""),
            UserIsSignedInProvider { isUserLoggedIn() },
            sdkIntegrations
        )
    }

    /**
     * Tries in order: an external browser URL, then the given articleOpener, then pushing an
     * article fragment. Dynamic feed content is passed only when dynamicContent is set and a feed
     * provider exists.
     */
    private fun onArticleClick(selectedArticle: NewsSectionFeedArticle): Boolean {
        selectedArticle.externalBrowserUrl?.let { uri ->
            externalUrlOpenPublisher.onNext(uri)
            return true
        }

        this.articleOpener?.let {
            it(selectedArticle)
            return true
        }

        return NewsArticleFragmentFactory.pushNewsArticleFragment(
            profile = this.userProfile,
            displayConfiguration = feedConfiguration.articlesDisplayConfiguration,
            source = NavigationSource.SectionFront(this.section),
            article = selectedArticle,
            feedUrl = groupId,
            dynamicFeedContent = if (this.dynamicContent && this.feedProvider != null) {
                NewsArticleFragment.DynamicFeedContent(feedProvider)
            } else {
                null
            }
        )
    }

    /**
     * Rows are rebuilt before the sticky view, and visible indexes are posted last so they reflect
     * the new rows.
     */
    private fun reload() {
        reloadItems()
        updateStickyView()
        postVisibleIndexesAfterVisibleRowsChanged()
    }

    private fun reloadItems() {
        Assertions.assertMainThread()

        // Without a content view nothing is rebuilt and the attached rows stay as they are.
        val contentView = this.contentView ?: return

        this.removeAllViews()

        val frames = layoutViewProvider?.itemFrames() ?: emptyList()
        this.frames = frames

        // Each row collapses to the union of its item frames; an empty row becomes
        // LayoutRect.zero.
        this.rowFrames = frames.map { rowViewFrames ->
            if (rowViewFrames.isEmpty()) LayoutRect.zero else rowViewFrames.reduce { current, next -> current.union(next) }
        }

        // With no rows, every scroller has been recycled and the content size is left unchanged.
        if (this.rowFrames.isEmpty()) return

        // Rows at y 0 with height 50 and at y 60 with height 40 give a union whose maxY is 100
        // points.
        val contentHeight = this.rowFrames.reduce(LayoutRect::union)

        // maxY of the union of all rows is in points and is converted to pixels for the content
        // view height. The scroll view measures its content unbounded, by its children, whose
        // offsets (the rows' y) don't count: the minimum height makes it the rows' height too.
        contentView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            contentHeight.maxY.dpToPixels().toInt()
        )
        contentView.minimumHeight = contentHeight.maxY.dpToPixels().toInt()

        val visibleRows = getVisibleRows()

        for (row in visibleRows) {
            displayRowScroller(row)
        }
    }

    private fun updateStickyView() {
        if (stickyOnly) return
        // If the view, container, sticky article or its sticky slot is missing, the nested
        // controller is released and the container is emptied and hidden.
        val tuple = allLetTuple(view, stickyViewContainer, stickyItem?.article, (stickyItem?.article?.positionedItem?.displayItem as? DisplayItem.Styling)?.sticky) ?: run {
            releaseStickyListController()
            this.stickyViewContainer?.findViewById<ViewGroup>(R.id.m_sticky_content_view)?.removeAllViews()
            this.stickyViewContainer?.visibility = View.GONE
            return
        }
        val (view, stickyViewContainer, stickyItem, slot) = tuple
        val gravity = when (slot.slot) {
            Sticky.Slot.TOP -> Gravity.TOP
            Sticky.Slot.BOTTOM -> Gravity.BOTTOM
        }

        stickyViewContainer.visibility = View.VISIBLE
        // The container takes the sticky item's frame height, converted to pixels, at the top or
        // bottom per its slot.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            stickyItem.positionedItem.frame.height.dpToPixels().toInt()
        )
        params.gravity = gravity
        stickyViewContainer.layoutParams = params

        // The nested controller is built only once and then follows the layout output itself. It
        // shares this root view, uses the sticky content view as its content view and gets no
        // articleOpener.
        if (this.stickyListController == null) {
            this.stickyListController = News3000ListController(
                activity,
                userProfile,
                feedConfiguration,
                section,
                groupId,
                feedStylingId,
                view,
                stickyViewContainer.findViewById(R.id.m_sticky_content_view),
                feedUrl,
                feedProvider,
                dynamicContent,
                bannerAdViewProvider = bannerAdViewProvider,
                stickyOnly = true,
                scope = scope
            )
            this.stickyListController?.viewDidAppear()
            this.stickyListController?.onFeedUpdated(feed)
            this.stickyListController?.reload()
        }
    }

    /**
     * Tears the nested controller down without calling its onDestroyView, which also cancels its
     * layout collectors; the caller empties the container.
     */
    private fun releaseStickyListController() {
        val controller = this.stickyListController ?: return
        this.stickyListController = null
        controller.viewDidDisappear()
        controller.collectorJobs.forEach { it.cancel() }
        controller.collectorJobs.clear()
        controller.layoutViewProvider?.dispose()
        controller.layoutViewProvider = null
        controller.disposeBag.clear()
        controller.contentView = null
        controller.view = null
    }

    /**
     * Uses no extra margin, so only rows that actually intersect the viewport are reported.
     */
    private fun postVisibleIndexesAfterVisibleRowsChanged() {
        visibleIndexesOnScrollingChangedPublisher.onNext(visibleRowsWithExtraHeightRatio(0.0).toSet())
    }
}

/**
 * A row's rects moved up together, so that the topmost one starts at y 0.
 */
internal fun normalizeYOrigin(row: List<LayoutRect>): List<LayoutRect> {
    // An empty row is returned unchanged. Rects at y 40 and 70 move to y 0 and 30.
    val minY = row.minOfOrNull { it.y } ?: return row
    return row.map { it.moving(0.0, -minY) }
}
