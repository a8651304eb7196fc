// Its own facade name: FeedStylingControllerKt is the Java class beside it, which would replace
// this file's facade (and its accessor of findImages) in the build.
@file:JvmName("FeedStylingControllerFunctions")

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdStorage
import fi.selbenix.maggio.library.news.NewsFeedSection
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsListIndex
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Styling logic of the app.
 */
public class FeedStylingController(val driverFactory: DriverFactory) {
    /**
     * Inputs of the last layout started on the executor; null before any load and after a failed
     * driver creation, so the next load is never skipped in those cases.
     */
    private var source: Source? = null
    private var layoutOutputCache: LayoutOutput? = null
    /**
     * One worker thread runs every load and changeItemHeight task in submission order, so source
     * and layoutOutputCache are written from that one thread only.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private val imagesSubject: BehaviorSubject<List<DisplayItem.Image>> = BehaviorSubject.create()
    val imagesObservable: Observable<List<DisplayItem.Image>>
        get() = imagesSubject

    private val log = StylingLog()

    private val skipLayoutSubject = PublishSubject.create<Unit>()

    /**
     * No replay, one extra buffer slot and DROP_OLDEST: tryEmit never fails, a late collector
     * misses earlier outputs, and a slow collector sees only the newest one.
     */
    private val _layoutOutput = MutableSharedFlow<LayoutOutput>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
     // Transparent subject that emits the exact number of events, which were passed into onNext.
     fun getSkipLayoutObservable(): Observable<Unit> {
         return skipLayoutSubject
     }

    fun getLayoutOutput(): SharedFlow<LayoutOutput> {
        return _layoutOutput
    }

    private var adStorage: SectionFrontBannerAdStorage? = null
    public fun getAdStorage(): SectionFrontBannerAdStorage? {
        return adStorage
    }
    public fun setAdStorage(adStorage: SectionFrontBannerAdStorage?) {
        this.adStorage = adStorage
    }

    /**
     * Wraps the section in FeedSectionInfo and hands every other argument to the overload below.
     */
    public fun load(
        articles: List<NewsItem>,
        feedHash: String,
        section: NewsFeedSection?,
        layoutSpec: LayoutSpecification,
        assetAccess: AssetAccess,
        fontScale: Double,
        viewInfo: ViewInfo,
        midLaunch: Boolean,
        log: Map<String, Any>? = null,
        isSignedInProvider: UserIsSignedInProvider,
        initialStateNamespace: EvaluationNamespace
    ) {
        load(
            articles, feedHash, FeedSectionInfo(section), layoutSpec, assetAccess, fontScale, viewInfo, midLaunch, log, isSignedInProvider,
            initialStateNamespace
        )
    }

    // If you run these methods with stuff you want to log in a context, use the log param, instead of calling this.log.addContext
    public fun load(
        articles: List<NewsItem>,
        feedHash: String,
        feedSectionInfo: FeedSectionInfo,
        layoutSpec: LayoutSpecification,
        assetAccess: AssetAccess,
        fontScale: Double,
        viewInfo: ViewInfo,
        midLaunch: Boolean,
        log: Map<String, Any>? = null,
        isSignedInProvider: UserIsSignedInProvider,
        initialStateNamespace: EvaluationNamespace
    ) {
        Log.debug("Start feed layout")
        // All work runs on the executor, so load returns at once and results arrive only through
        // imagesObservable, getLayoutOutput or the skip observable.
        executor.execute {
            // The context is reset on each run so fields added by an earlier load don't end up in
            // this run's log entries.
            this@FeedStylingController.log.clearContext()
            log?.let {
                this@FeedStylingController.log.addContext(it)
            }

            // Saved article ids are part of the source, so saving or unsaving an article forces a
            // new layout even when feedHash and viewInfo are unchanged.
            val savedArticleIds = driverFactory.savedArticles.currentArticles.value ?: emptySet()
            val newSource = Source(feedHash, viewInfo, savedArticleIds)
            // Source equality compares feedHash, viewInfo and saved ids; an equal source only
            // emits a skip event and no new output, unless midLaunch forces the layout.
            if (newSource == source && !midLaunch) {
                Log.debug("Skipping layout because source didn't change")
                skipLayoutSubject.onNext(Unit)
                return@execute
            }
            source = newSource

            val driver = driverFactory.makeDriver(
                assetAccess = assetAccess,
                spec = layoutSpec,
                log = this@FeedStylingController.log,
                evaluationNamespace = initialStateNamespace,
                feedSectionInfo = feedSectionInfo,
                font_scale = fontScale,
                userIsSignedInProvider = isSignedInProvider,
                viewInfo = viewInfo,
            )
            if (driver == null) {
                // Cleared so that a retry with the same inputs is not taken for an unchanged
                // source.
                source = null
                this@FeedStylingController.log.warn("Couldn't create a driver for view", value = mapOf("viewInfo" to viewInfo))
                return@execute
            }

            // Ad heights are applied to the rows' frames in place before the rows are wrapped and
            // cached.
            val output = driver.process(articles, layoutSpec)
            val rows: List<List<ListPositionedItem>> = output.rows
            changeItemHeightsWithAds(rows)
            val layoutOutput = LayoutOutput(
                accessedStateKeys = driver.accessedStateKeys,
                backgroundColor = driver.screenLayouter.backgroundColor?.toColorGroup(),
                positionedItems = rows,
                stickyItem = output.stickyItem
            )

            // Cached for changeItemHeight, which edits these same frames and re-emits this object.
            layoutOutputCache = layoutOutput
            // Only rows whose first item is an Article count, and from those rows only Article
            // items are taken; a row starting with a SectionTitle is dropped whole even if it
            // holds articles.
            val positionedArticles = rows.mapNotNull { row: List<ListPositionedItem> ->
                if (row.firstOrNull() !is ListPositionedItem.Article) {
                    null
                } else {
                    row.mapNotNull {
                        when (it) {
                            is ListPositionedItem.Article -> {
                                it.positionedArticle
                            }
                            else -> null
                        }
                    }
                }
            }

            imagesSubject.onNext(findImages(positionedArticles.flatten()))
            _layoutOutput.tryEmit(layoutOutput)
        }
    }

    /**
     * Does nothing without an ad storage. Items are visited in row order, and each is moved down
     * by the total height change of the banners before it.
     */
    private fun changeItemHeightsWithAds(rows: List<List<ListPositionedItem>>) {
        val adStorage = adStorage
        if (adStorage != null) {
            var accumulatedVerticalOffset = 0.0
            rows.forEach { row ->
                row.forEach { item ->
                    when (item) {
                        is ListPositionedItem.Article -> {
                            val displayItem = item.positionedArticle.positionedItem
                            val frame = displayItem.frame.moving(0.0, accumulatedVerticalOffset)
                            displayItem.frame.y = frame.y
                        }

                        is ListPositionedItem.SectionTitle -> {
                            val displayItem = item.title.positionedItem
                            val frame = displayItem.frame.moving(0.0, accumulatedVerticalOffset)
                            displayItem.frame.y = frame.y
                        }

                        is ListPositionedItem.BannerAd -> {
                            val bannerAd: NewsBannerAd = item.bannerAd.bannerAdItem.bannerAdInfo.bannerAd
                            val displayItem = item.bannerAd.positionedItem
                            // The vertical padding of a Styling item is added to the ad's height;
                            // any other display item adds 0.
                            val displayItemPadding = (displayItem.displayItem as? DisplayItem.Styling)?.padding?.height ?: 0.0
                            val frame = displayItem.frame.moving(0.0, accumulatedVerticalOffset)
                            displayItem.frame.y = frame.y
                            // Example: frame height 50, staticHeight 250 and padding 10 give 260,
                            // so every later item moves down 210.
                            val updatedHeight = if (bannerAd.staticHeight != null) {
                                bannerAd.staticHeight.toDouble() + displayItemPadding
                            } else {
                                // With no stored view for the ad, return@forEach skips only this
                                // item: the banner keeps its height and the offset is unchanged,
                                // though its y was already moved.
                                val adView = adStorage.get(bannerAd.id) ?: return@forEach
                                // The height of the ad's view in the banner (which the banner reports;
                                // the banner's own is bound by its row) is in pixels and is converted
                                // to dp to match the frame units.
                                Helpers.convertPixelsToDp(adView.context, (adView.getChildAt(0)?.height ?: 0).toDouble().toFloat()) + displayItemPadding
                            }
                            val changeInHeight = updatedHeight - displayItem.frame.height
                            displayItem.frame.height = updatedHeight
                            accumulatedVerticalOffset += changeInHeight
                        }

                        is ListPositionedItem.EmptyVerticalSpace -> {
                            val displayItem = item.emptyVerticalSpace.positionedItem
                            val frame = displayItem.frame.moving(0.0, accumulatedVerticalOffset)
                            displayItem.frame.y = frame.y
                        }
                    }
                }
            }
        }
    }

    /**
     * Works on the cached layout on the executor and does nothing before any layout exists. Rows
     * above index.row keep their frames.
     */
    public fun changeItemHeight(index: NewsListIndex, height: Double) {
        executor.execute {
            val layoutOutput = layoutOutputCache ?: return@execute
            var yOffsetDelta = 0.0
            for ((rowIndex, row) in layoutOutput.positionedItems.withIndex()) {
                row.forEach { item ->
                    if (rowIndex == index.row) {
                        if (row.size > 1) {
                            Log.error("This method should only used to increase the height of single item in a row")
                        }
                        // The target row's height change becomes the shift for every later row; if
                        // the row holds more than one item, the last item's change wins. Example:
                        // a height of 100 set to 180 moves later rows down 80.
                        yOffsetDelta = height - item.positionedItem.frame.height
                        item.positionedItem.frame.height = height
                    } else if (rowIndex > index.row) {
                        item.positionedItem.frame.y += yOffsetDelta
                    }
                }
            }
            // The cached object itself was changed and is emitted again, even when index.row is
            // past the last row and nothing moved.
            _layoutOutput.tryEmit(layoutOutput)
        }
    }

    /**
     * Empties both streams but keeps source; setNewViewInfo calls this only for a new viewInfo, so
     * the next load with that viewInfo cannot equal source and is not skipped.
     */
    private fun invalidate() {
        imagesSubject.onNext(emptyList())
        _layoutOutput.tryEmit(LayoutOutput(emptySet(), null, emptyList(), null))
    }
    public fun setNewViewInfo(viewInfo: ViewInfo) {
        if (source?.viewInfo != viewInfo) {
            invalidate()
        }
    }

    /**
     * Compared field by field in load to decide whether a layout can be skipped.
     */
    data class Source(
        val feedHash: String,
        val viewInfo: ViewInfo,
        val savedArticleIds: Set<String>
    )

}

/**
 * The images of the articles' display trees, every alternative's included, in tree order.
 */
private fun findImages(articles: List<PositionedArticle>): List<DisplayItem.Image> {
    // Adds a node's own image before its descendants; a node with alternatives is walked through
    // each alternative's item, and its children are not visited.
    fun collect(item: PositionedItem, into: MutableList<DisplayItem.Image>) {
        (item.displayItem as? DisplayItem.Image)?.let { into += it }
        val alternatives = item.alternatives
        if (alternatives != null) alternatives.alternatives.forEach { collect(it.item, into) }
        else item.children.forEach { collect(it, into) }
    }
    return mutableListOf<DisplayItem.Image>().also { images -> articles.forEach { collect(it.positionedItem, images) } }
}
