/*
 * Wraps a News4000ListView. load stores the bundle JS, input JSON and asset access, and
 * triggerLayout then measures the view's width and safe-area insets, builds the JavaScript runner
 * parameters and hands them to the feed styling controller. The controller's output is collected
 * in init and passed to show, which resets alternatives and banner ads for a new feed, picks the
 * background, builds an item view provider and reloads the list view. Inset callbacks, list
 * geometry changes, shared-state key changes and date changes all lead back into triggerLayout.
 * freeMemory clears what is shown but keeps the load values, so relayout can rebuild it.
 */
package fi.selbenix.maggio.library.n4k

import android.graphics.Color
import android.os.SystemClock
import android.view.View

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider
import fi.selbenix.maggio.library.n3k.AssetAccess
import fi.selbenix.maggio.library.news.NewsVideoPlaybackCoordinator

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull

import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Turns front input into a laid-out JS front and hands it to a [News4000ListView].
 *
 * Owns the feed-styling controller, tap handling, the safe-area insets, image precaching,
 * the banner-ad mounter and impression tracking.
 *
 * [onLayoutFailed] is told whether a layout is already showing.
 */
class News4000LayoutController(
    internal val listView: News4000ListView,
    private val scope: CoroutineScope,
    private val imageSources: News4000ImageSources,
    private val richieVersion: Int,
    private val membershipStore: News4000MembershipStore = News4000InMemoryMembershipStore(),
    internal val sharedStateStore: News4000SharedStateStore = News4000InMemorySharedStateStore(),
    private val today: () -> String = { News4000Today.device() },
    private val todayChanged: Flow<Unit> = emptyFlow(),
    integrations: News4000SdkIntegrations = News4000SdkIntegrations(),
    bannerAdProvider: SectionFrontBannerAdViewProvider? = null,
    onVisibleArticles: (articles: List<News4000ArticleKey>) -> Unit = onVisibleArticlesDefault,
    private val articleTapHandler: (article: News4000TapTarget.Article) -> Unit = onArticleTapDefault,
    private val urlTapHandler: (url: String) -> Unit = onUrlTapDefault,
    private val shareTapHandler: (share: News4000TapTarget.Share) -> Unit = onShareTapDefault,
    private val markArticleAsReadHandler: (articleId: String) -> Unit = onMarkArticleAsReadDefault,
    private val onLayoutShown: () -> Unit = onLayoutShownDefault,
    internal val onLayoutFailed: (isShowingLayout: Boolean) -> Unit = onLayoutFailedDefault,
    private val fixedNowMillis: Long? = null,
    private val precachesImages: Boolean = true,
    onWebViewCreated: ((web: WebView) -> Unit)? = null,
) {
    /** Fonts are cached for the last asset access they were made for. */
    private var fonts: Pair<AssetAccess, News4000Fonts>? = null

    // Set true in show after the list reloads and false in freeMemory. It decides
    // canRestorePosition, so scroll position is kept only when a shown layout is replaced, and it
    // is what onLayoutFailed receives.
    internal var isShowingLayout: Boolean = false

    /** The values of the last load(); a relayout lays them out again. */
    private var loadValues: News4000LoadValues? = null

    /** A forced pass always lays out; otherwise only a change of width or horizontal insets does. */
    private var lastWidth: Int = 0
    // Only left and right are compared in triggerLayout, so a change in top or bottom insets alone
    // does not cause a non-forced pass; the new values go out with the next pass that does run.
    private var lastSafeAreaInsets: News4000Insets = News4000Insets.zero

    /** The shared-state keys and the today the last layout pass used. */
    internal var laidOutSharedStateKeys: Set<String>? = null
    // Both stay null until a pass reaches the styling controller, so any shared-state or date
    // change before then calls relayout, which still returns early if there are no load values or
    // no width.
    internal var laidOutToday: String? = null

    // Bound to the same scope as the collectors in init, which consume its output and failures.
    private val stylingController: News4000FeedStylingController =
        News4000FeedStylingController(scope)

    // Shared with the list view, the tap handler and each item view provider; show clears it only
    // for a new feed, so selections survive relayouts of the same feed.
    private val alternativesStore: News4000InMemoryAlternativesStore =
        News4000InMemoryAlternativesStore()

    // Gets the same membership, shared-state and alternatives stores the views use, and passes the
    // targets it hands on to handleOwnerTap.
    private val tapHandler: News4000TapHandler =
        News4000TapHandler(
            membershipStore, sharedStateStore, alternativesStore, integrations, ::handleOwnerTap,
        )

    // Height changes make the list recompute its HTML heights, and links inside HTML views go to
    // urlTapHandler, the same handler as URL tap targets.
    private val htmlViewStore: News4000HtmlViewStore =
        News4000HtmlViewStore(listView.context, onWebViewCreated).apply {
            heightChanged = { listView.htmlHeightsChanged() }
            linkHandler = { url -> urlTapHandler(url) }
        }

    /** Present only when a banner ad provider is given. */
    private val bannerAdMounter: News4000BannerAdMounter? =
        bannerAdProvider?.let { News4000BannerAdMounter(it, scale()) { mountedAd, height -> listView.setBannerAdHeight(height as Double, (mountedAd as News4000BannerAd).slotIndex) } }
    // Fed by the list view's visibleArticlesChanged callback set in init, and told about
    // visibility through isVisible.
    private val impressionTracker: News4000ArticleImpressionTracker =
        News4000ArticleImpressionTracker(onVisibleArticles)

    // Set by load and consumed by the next show, so only the first output after a load counts as a
    // new feed. For example, load followed by a width change gives two shows, and only the first
    // clears alternatives and preloads ads.
    private var nextLayoutIsNewFeed: Boolean = true

    /** Whether the styling controller is loading. */
    val isLoading: StateFlow<Boolean> = stylingController.isLoading

    // The setter pushes the flag to the banner mounter, if there is one, and to the impression
    // tracker; nothing else reads it.
    var isVisible: Boolean = false
        set(value) {
            field = value
            bannerAdMounter?.adsAreVisible = value
            impressionTracker.setVisible(value)
        }

    // Forces a pass. If the list has no width yet, the pass returns early; a later geometry or
    // inset callback then lays out, because lastWidth is still 0 and the width check fails.
    fun load(loadValues: News4000LoadValues) {
        this.loadValues = loadValues
        nextLayoutIsNewFeed = true
        triggerLayout(firstPass = true)
    }

    // Posts a non-forced pass to the view's queue instead of running it inside the listener, and
    // returns the insets unchanged, so they are not consumed here.
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        listView.post { triggerLayout(firstPass = false) }
        return insets
    }

    /**
     * The reference date the layout styles against. [fixedNowMillis] overrides [today] when it gives a date.
     */
    internal fun currentToday(): String {
        // If frozen gives null for the fixed time, the injected today() is used instead.
        if (fixedNowMillis != null) News4000Today.frozen(fixedNowMillis)?.let { return it }
        return today()
    }

    // Only one entry is cached and it is matched by identity: a different AssetAccess instance
    // rebuilds the fonts even if it is equal.
    private fun fonts(assetAccess: AssetAccess): News4000Fonts {
        val fonts = this.fonts
        if (fonts != null && fonts.first === assetAccess) return fonts.second
        return News4000Fonts(assetAccess).also { this.fonts = Pair(assetAccess, it) }
    }

    // Maps resolved targets onto the constructor handlers; for MarkArticleAsRead, publisherId is
    // what reaches markArticleAsReadHandler as the article id.
    internal fun handleOwnerTap(resolvedTap: News4000TapTarget) {
        when (resolvedTap) {
            is News4000TapTarget.Article -> articleTapHandler(resolvedTap)

            is News4000TapTarget.Url -> urlTapHandler(resolvedTap.url)

            is News4000TapTarget.Share -> shareTapHandler(resolvedTap)

            is News4000TapTarget.MarkArticleAsRead -> markArticleAsReadHandler(resolvedTap.publisherId)

            // Tab selection belongs to the floating tab bar;
            // a section front has no tabs to select.
            is News4000TapTarget.SelectTab ->
                Log.warn("N4K: select_tab is for the floating tab bar, ignoring it in a section front: ${resolvedTap.id}")

            else -> Log.warn("N4K: unexpected tap target $resolvedTap")
        }
    }

    // Returns zero insets when the view has no root window insets. Example: a window top inset of
    // 80 px with the view at y = 30 leaves 50 px of overlap; at y = 100 the result is -20, which
    // safeAreaDp clamps to 0.
    private fun safeAreaInsets(): News4000Insets {
        // 647 is the mask of window inset types the safe area covers.
        val windowInsets = ViewCompat.getRootWindowInsets(listView)?.getInsets(647) ?: return News4000Insets.zero
        // Distances to the right and bottom edges are measured against the root view's size.
        // Example: root height 2000, y = 100 and view height 1800 leave a 100 px gap below, so a
        // bottom inset of 120 overlaps by 20.
        val screen = listView.rootView
        val locationInWindow = IntArray(2)
        listView.getLocationInWindow(locationInWindow)
        val x = locationInWindow[0]
        val y = locationInWindow[1]
        // The view can sit inset into the window, so the overlap is visible
        // size minus the offset from the matching edge.
        val topInset = windowInsets.top - y
        val bottomInset = windowInsets.bottom - (screen.height - y - listView.height)
        val leftInset = windowInsets.left - x
        val rightInset = windowInsets.right - (screen.width - x - listView.width)

        val scale = scale()
        return News4000Insets(
            top = safeAreaDp(scale, topInset),
            bottom = safeAreaDp(scale, bottomInset),
            left = safeAreaDp(scale, leftInset),
            right = safeAreaDp(scale, rightInset),
        )
    }

    // Negative overlaps, where the view sits clear of that edge, become 0 before scaling.
    private fun safeAreaDp(scale: News4000Scale, insetPx: Int): Double = scale.dp(max(0, insetPx))

    // Read fresh from resources on each call, so density or font-scale changes show up on the next
    // pass.
    private fun scale(): News4000Scale =
        News4000Scale(density = listView.resources.displayMetrics.density.toDouble(), textScale = listView.resources.configuration.fontScale.toDouble())

    init {
        listView.alternativesStore = alternativesStore
        listView.visibleArticlesChanged = { articles -> impressionTracker.visibleArticlesChanged(articles) }
        listView.htmlViewStore = htmlViewStore
        // Separate coordinators for the list's videos and its sticky videos.
        listView.videoPlaybackCoordinator = NewsVideoPlaybackCoordinator()
        listView.stickyVideoPlaybackCoordinator = NewsVideoPlaybackCoordinator()
        // Geometry changes run non-forced passes, so they only lay out again when width or
        // horizontal insets differ.
        listView.onLayoutGeometryChanged = { triggerLayout(firstPass = false) }
        ViewCompat.setOnApplyWindowInsetsListener(listView, ::applyWindowInsets)

        scope.launchWithOuterScope {
            // Null outputs are skipped; each non-null one is mounted through show.
            stylingController.output.filterNotNull().collect { output -> show(output) }
        }
        scope.launchWithOuterScope {
            // The caller learns whether an older layout is still on screen, so a failed relayout
            // can be told apart from a failed first load.
            stylingController.failures.collect { onLayoutFailed(isShowingLayout) }
        }
        scope.launchWithOuterScope {
            membershipStore.membershipChanged.collect { listView.membershipChanged() }
        }
        scope.launchWithOuterScope {
            alternativesStore.selectionChanged.collect { listView.alternativesSelectionChanged() }
        }
        scope.launchWithOuterScope {
            sharedStateStore.sharedStateChanged.collect {
                // Compares key sets only: a different order of the same keys, or a change to
                // values under unchanged keys, does not relayout.
                if (sharedStateStore.keys.toSet() != laidOutSharedStateKeys) relayout()
            }
        }
        scope.launchWithOuterScope {
            todayChanged.collect {
                // Only a front laid out from an outdated "today" is worth a relayout.
                if (currentToday() != laidOutToday) relayout()
            }
        }
    }

    internal fun show(output: News4000LayoutOutput) {
        val isNewFeed = nextLayoutIsNewFeed
        nextLayoutIsNewFeed = false
        // Captured before isShowingLayout is set true below, so the first show after a load or
        // freeMemory never restores position.
        val isUpdatingLayout = isShowingLayout

        if (isNewFeed) {
            alternativesStore.removeAll()
            bannerAdMounter?.invalidate()
        }
        htmlViewStore.retain(output.root)

        val context = listView.context
        val isDarkMode = news4000IsDarkMode(context)
        // The root colour is resolved for the current mode; if it is missing or fully transparent,
        // the fallback is black in dark mode and white otherwise.
        listView.setBackgroundColor(
            output.root.backgroundColor
                ?.argb(isDarkMode)
                ?.takeIf { Color.alpha(it) > 0 }
                ?: if (isDarkMode) Color.BLACK else Color.WHITE,
        )

        // A new loader per show, using the output's asset access and scale rather than the stored
        // load values.
        val loader = News4000ImageLoader(context, output.assetAccess, imageSources, scope, output.scale)
        val provider =
            News4000ItemViewProvider(
                context = context,
                fonts = output.fonts,
                scale = output.scale,
                imageLoader = loader,
                membershipStore = membershipStore,
                alternativesStore = alternativesStore,
                bannerAdMounter = bannerAdMounter,
                htmlViewStore = htmlViewStore,
                tapHandler = { layoutTap -> tapHandler.handleTaps(layoutTap) },
            )
        val mountStartMillis = SystemClock.elapsedRealtime()
        // The list gets the new root and provider together; position is restored only when
        // replacing a shown layout.
        listView.reload(output.root, provider, output.scale, canRestorePosition = isUpdatingLayout)
        Log.debug { "N4K: mounted in ${SystemClock.elapsedRealtime() - mountStartMillis} ms" }
        isShowingLayout = true
        onLayoutShown()
        // Ads are preloaded only for a new feed, after the list has mounted the root they are
        // placed in.
        if (isNewFeed) bannerAdMounter?.preloadAds(output.root)
        if (precachesImages) loader.precache(News4000ImageLoaderKt.news4000RemoteImageUrls(output.root))
    }

    // Each call reaches the styling controller with a full set of parameters only after the load,
    // width and change checks pass.
    private fun triggerLayout(firstPass: Boolean) {
        val loadValues = this.loadValues ?: return
        val width = listView.width
        // Before measurement the width is 0, and no layout is attempted.
        if (width <= 0) return
        val safeAreaInsets = safeAreaInsets()
        // A forced pass skips this check; otherwise equal width and equal left and right insets
        // end the call.
        if (!firstPass && width == lastWidth &&
            safeAreaInsets.left == lastSafeAreaInsets.left &&
            safeAreaInsets.right == lastSafeAreaInsets.right
        ) {
            return
        }
        // Recorded before the styling load, so the next unchanged callback is skipped even if this
        // load fails.
        lastWidth = width
        lastSafeAreaInsets = safeAreaInsets

        val scale = scale()
        val sharedStateKeys = sharedStateStore.keys
        // A set copy is stored for the comparison in init, while the list itself goes into the
        // parameters.
        laidOutSharedStateKeys = sharedStateKeys.toSet()
        val today = currentToday()
        laidOutToday = today
        val parameters =
            News4000JavaScriptRunner.Parameters(
                viewSize = News4000Size(width = scale.dp(width), height = scale.dp(listView.height)),
                safeAreaInsets = safeAreaInsets,
                screenScale = scale.density,
                textScale = scale.textScale,
                richieVersion = richieVersion,
                sharedStateKeys = sharedStateKeys,
                today = today,
            )

        stylingController.load(
            News4000FeedStylingController.LoadInput(
                bundleJs = loadValues.bundleJs,
                inputJson = loadValues.inputJson,
                assetAccess = loadValues.assetAccess,
                fonts = fonts(loadValues.assetAccess),
                scale = scale,
                parameters = parameters,
                fixedNowMillis = fixedNowMillis,
            ),
        )
    }

    // Always reaches the styling controller when load values and a width exist, even if nothing
    // measured has changed.
    fun relayout() {
        triggerLayout(firstPass = true)
    }

    fun containerVisibilityChanged(isShown: Boolean) {
        listView.containerVisibilityChanged(isShown)
    }

    // Leaves the shown layout in place and only asks the list and the HTML store to drop what they
    // can.
    fun trimMemory() {
        listView.trimMemory()
        htmlViewStore.freeMemory()
    }

    // Clears the shown layout and HTML views while keeping loadValues, so a later relayout can
    // rebuild; because isShowingLayout is false, that rebuild starts without position restore.
    fun freeMemory() {
        stylingController.freeMemory()
        isShowingLayout = false
        listView.reload(null, null, scale(), canRestorePosition = false)
        htmlViewStore.removeAll()
    }

    // Every default does nothing except mark-as-read, which logs that it is ignored.
    private companion object {
        val onVisibleArticlesDefault: (List<News4000ArticleKey>) -> Unit = {}
        val onArticleTapDefault: (News4000TapTarget.Article) -> Unit = {}
        val onUrlTapDefault: (String) -> Unit = {}
        val onShareTapDefault: (News4000TapTarget.Share) -> Unit = {}
        val onMarkArticleAsReadDefault: (String) -> Unit = { articleId ->
            Log.info("N4K: no read articles service, ignoring the read article $articleId")
        }
        val onLayoutShownDefault = {}
        val onLayoutFailedDefault: (Boolean) -> Unit = { _ -> }
    }
}
