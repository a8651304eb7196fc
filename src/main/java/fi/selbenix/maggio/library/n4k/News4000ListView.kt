/*
 * Lays out a page's non-sticky items inside a vertical scroll view, creating an item view from the
 * provider only while its frame lies within a margin of the viewport and recycling it once it
 * leaves. reload builds per-item records (banner ad slot, alternatives container, html view that
 * sizes to its page, article refs) and the item frames. Later height changes are merged into one
 * delayed pass that recomputes frames, resizes mounted views and shifts the scroll position.
 * Sticky items get their own overlay container, and each mount pass ends by reporting the visible
 * articles if they changed. Nothing mounts until reload has set a provider and a scale.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.almostEquals
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.news.NewsListIndex
import fi.selbenix.maggio.library.news.NewsVideoPlaybackCoordinator
import fi.selbenix.maggio.library.news.NewsVideoView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

// Scrolling list of News4000 items that mounts item views as they near the viewport and pins
// sticky items over it.
class News4000ListView(context: Context) : FrameLayout(context), NewsVideoPlaybackCoordinator.ScrollDelegate {
    /**
     * Padding above and below the ad within its item, so a dynamic ad's item height can be rebuilt
     * as topPad + ad height + bottomPad.
     */
    private class Slot(val ad: News4000BannerAd, val topPad: Double, val bottomPad: Double) {
        /**
         * Only dynamic slots take their height from adHeights; static ones keep the item's layout
         * height.
         */
        val isDynamic: Boolean get() = ad.staticHeight == null
    }

    private companion object {
        // Margin kept around a video scrolled into view in a carousel:
        const val SCROLL_INTO_VIEW_MARGIN = 32.0
        /**
         * Changes arriving within this delay of the first one share a single applyHeightChanges
         * pass.
         */
        const val HEIGHT_FLUSH_DELAY_MS = 100L
    }

    // Heights of one alternatives container's alternatives, enough to recompute the item height for any selection:
    private class AlternativesRef(
        val containerId: String,
        val heightsById: Map<String, Double>,
        val defaultId: String,
        val baseHeight: Double,
    )

    /**
     * The index into items is also the index into slots, alternativesRefs, htmlRefs, articleRefs,
     * itemFrames.frames and the keys of mountedViews; reload rebuilds all of them together.
     */
    private var items: List<News4000View> = emptyList()
    private var articleRefs: List<List<News4000ArticleRef>> = emptyList()
    /**
     * Built in the same order as stickyItems, so updateVisibleArticles can pair them by index.
     */
    private var stickyArticleRefs: List<List<News4000ArticleRef>> = emptyList()
    /**
     * Reset to null on reload, so the first computed set is always reported, even when it is
     * empty.
     */
    private var lastVisibleArticles: Set<News4000ArticleKey>? = null

    /**
     * Invoked from onSizeChanged only when the width changes.
     */
    var onLayoutGeometryChanged: (() -> Unit)? = null

    /**
     * Called only with a set that differs from the last one reported.
     */
    var visibleArticlesChanged: ((Set<News4000ArticleKey>) -> Unit)? = null

    val scrollView: NestedScrollView
    val content: News4000ContainerView = News4000ContainerView(context)
    private val stickyContainer = News4000ContainerView(context)

    /**
     * Null for items without a banner ad.
     */
    private var slots: List<Slot?> = emptyList()
    private var alternativesRefs: List<AlternativesRef?> = emptyList()
    /**
     * Item index to the view currently attached to content for that item.
     */
    private val mountedViews = mutableMapOf<Int, View>()

    /**
     * Banner ad heights keyed by ad slot index, in layout units (converted with scale.px when
     * applied).
     */
    private val adHeights = mutableMapOf<Int, Double>()
    /**
     * True while a delayed flush is queued; further requests are dropped until it runs.
     */
    private var hasPendingHeightFlush = false

    private val mainHandler: Handler = AndroidVersionUtils.mainLooperHandler()

    /**
     * Holds each item's frame and the content height; its update result is used as the scroll
     * shift.
     */
    private var itemFrames: News4000ItemFrames = News4000ItemFrames(emptyList(), 0.0)
    private var provider: News4000ItemViewProvider? = null
    private var scale: News4000Scale? = null

    /**
     * Per item, the key of its html view that sizes to its page and that view's layout height, or
     * null.
     */
    private var htmlRefs: List<Pair<News4000HtmlKey, Double>?> = emptyList()

    // Held here since the coordinators only keep weak references to the layout sources:
    private var videoLayoutSource: News4000VideoLayoutSource? = null

    /**
     * Each sticky layout node with the view created for it, in page order; empty when reload had
     * no provider.
     */
    private var stickyItems: List<Pair<News4000View, View>> = emptyList()
    private var stickyVideoLayoutSource: News4000VideoLayoutSource? = null

    /**
     * Read when reload creates the sticky views: false puts them into the scrolling content
     * instead, and layoutStickyItems then leaves them alone.
     */
    var pinsStickyItems: Boolean = true

    var videoPlaybackCoordinator: NewsVideoPlaybackCoordinator? = null

    var stickyVideoPlaybackCoordinator: NewsVideoPlaybackCoordinator? = null

    /**
     * In layout units; the setter reruns the mount pass at once.
     */
    var mountMargin: Double = 200.0
        set(value) {
            field = value
            updateVisibleItems()
        }

    /**
     * Pixels of bottom padding; with clipping to padding off, the content can scroll under the
     * inset while bottom sticky items sit above it.
     */
    var bottomInset: Int = 0
        set(value) {
            if (field == value) return
            field = value

            scrollView.setClipToPadding(false)
            scrollView.setPadding(0, 0, 0, value)
            layoutStickyItems()
        }

    var alternativesStore: News4000AlternativesStore? = null
    var htmlViewStore: News4000HtmlViewStore? = null

    /**
     * Content starts with zero height until setContentHeight runs. The sticky container is added
     * after the scroll view, so it draws over it. Every scroll change reruns the mount pass.
     */
    init {
        scrollView = NestedScrollView(context).apply {
            isFillViewport = false
            clipChildren = false
            addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0))
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> updateVisibleItems() })
        }
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(stickyContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Swaps in a new page: recycles every view into the old provider, then frees it, rebuilds the
     * per-item records and frames, resets video playback, creates sticky views, restores or resets
     * the scroll position and mounts what is in view.
     */
    fun reload(
        pageView: News4000View?,
        provider: News4000ItemViewProvider?,
        scale: News4000Scale,
        canRestorePosition: Boolean,
    ) {
        // Read before unmounting and resizing the content, which could change the scroll position.
        val savedScrollY = scrollView.scrollY
        unmountAll()
        // Freed only after unmountAll has handed its views back to it.
        this.provider?.freeMemory()
        this.provider = provider
        this.scale = scale

        val itemArray = pageView?.subviews ?: emptyList()

        items = itemArray.filter { it.sticky == null }
        alternativesRefs = items.map { alternativesRef(it) }
        slots = items.map { slot(it) }
        htmlRefs = items.map { htmlRef(it) }
        articleRefs = items.map { News4000ArticleRefsKt.news4000ArticleRefs(it) }
        stickyArticleRefs = itemArray.filter { it.sticky != null }.map { News4000ArticleRefsKt.news4000ArticleRefs(it) }
        lastVisibleArticles = null
        // Keeps heights only for slot indexes still on the new page; a fresh position drops all of
        // them.
        if (canRestorePosition) {
            val active = slots.mapNotNull { it?.ad?.slotIndex }.toSet()
            adHeights.keys.retainAll(active)
        } else {
            adHeights.clear()
        }
        itemFrames = News4000ItemFrames(
            items.map { it.frame },
            pageView?.frame?.height ?: 0.0
        )

        // Applies the current ad, alternative and html heights with anchor 0; the returned shift
        // is unused because the scroll position is set below.
        itemFrames.update(itemHeights(), 0.0)
        setContentHeight()
        resetVideoPlayback(itemArray)
        stickyItems = if (provider != null) {
            itemArray.filter { it.sticky != null }.mapIndexed { index, view ->
                if (alternativesRef(view) != null) {
                    Log.warn("N4K: an alternatives container in a sticky item doesn't change its height")
                }
                if (slot(view)?.isDynamic == true) {
                    Log.warn("N4K: a banner ad in a sticky item doesn't change its height")
                }
                if (htmlRef(view) != null) {
                    Log.warn("N4K: an html view that sizes to its page in a sticky item keeps the layout's height")
                }

                // The video context index counts sticky items only, matching the sticky layout
                // source.
                val itemView = provider.makeItemView(view, videoContext(stickyVideoPlaybackCoordinator, index))
                if (pinsStickyItems) stickyContainer.addView(itemView) else content.addView(itemView)
                view to itemView
            }
        } else {
            emptyList()
        }

        layoutStickyItems()

        // Restore first, then mount, so the items mounted are the ones at the restored position.
        val target = if (canRestorePosition) savedScrollY else 0
        scrollView.scrollTo(0, target)

        updateVisibleItems()
    }

    fun scrollToTop() {
        scrollView.scrollTo(0, 0)
    }

    /**
     * Walks the whole tree under this view, so both mounted and sticky videos are notified.
     */
    fun containerVisibilityChanged(isVisible: Boolean) {
        forEachVideoView { if (isVisible) it.onContainerAppear() else it.onContainerDisappear() }
    }

    fun trimMemory() {
        provider?.freeMemory()
    }

    // Schedules a pass that applies the store's new html heights to the layout:
    fun htmlHeightsChanged() {
        scheduleHeightFlush()
    }

    fun membershipChanged() {
        provider?.membershipChanged()
    }

    /**
     * A height change moves bottom sticky items. Mounting is posted because scrollView.height may
     * not yet reflect the new size during this callback.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutStickyItems()
        // Update the mounted items once the current layout pass is done:
        post { updateVisibleItems() }
        if (w != oldw) {
            onLayoutGeometryChanged?.invoke()
        }
    }

    /**
     * The first container with an id and at least one alternative wins; its first alternative is
     * the default, whose layout height is the base that deltas are measured from. A container
     * without an id or alternatives does not block a later one.
     */
    private fun alternativesRef(view: News4000View): AlternativesRef? {
        var ref: AlternativesRef? = null
        forEachAlternativesContainer(view) { view, alternatives ->
            val id = view.id
            val default = alternatives.firstOrNull()
            if (ref != null) {
                Log.warn("N4K: more than one alternatives container in an item; ignoring ${view.id}")
            } else if (id == null) {
                Log.warn("N4K: an alternatives container without an id always shows its first alternative")
            } else if (default == null) {
                Log.warn("N4K: alternatives container $id has no alternatives")
            } else {
                ref =
                    AlternativesRef(
                        containerId = id,
                        heightsById = alternatives.associate { it.id to it.view.frame.height },
                        defaultId = default.id,
                        baseHeight = default.view.frame.height
                    )
            }
        }
        return ref
    }

    /**
     * Pre-order walk that also checks the item node itself.
     */
    private fun forEachAlternativesContainer(
        view: News4000View,
        action: (News4000View, List<News4000Alternative>) -> Unit,
    ) {
        (view.content as? News4000Content.Alternatives)?.let { action(view, it.alternatives) }
        for (subview in view.subviews) {
            forEachAlternativesContainer(subview, action)
        }
    }

    /**
     * The provider refreshes its views first; heights are then reapplied at once rather than
     * through the delayed flush.
     */
    fun alternativesSelectionChanged() {
        provider?.alternativesSelectionChanged()
        applyHeightChanges()
    }

   /**
    * The view itself if it is a carousel, else the first matching descendant.
    */
   private fun carouselScrollView(view: View): News4000HorizontalScrollView? {
       return view as? News4000HorizontalScrollView ?: (view as? ViewGroup)?.let {
           News4000BannerAdMounterKt.news4000FindDescendant(it) { candidate ->
               candidate is News4000HorizontalScrollView
                }
            } as? News4000HorizontalScrollView
    }

    /**
     * For example, an item of layout height 300 whose dynamic ad has topPad 10, bottomPad 20 and a
     * reported height of 250 gets 280, plus any alternatives and html deltas.
     */
    private fun itemHeights(): List<Double> {
        return items.indices.map { i ->
            bannerAdjustedHeight(i) + alternativesDelta(i) + htmlDelta(i)
        }
    }

    /**
     * Recursive visit of every descendant of this view.
     */
    private fun forEachVideoView(fl: (NewsVideoView) -> Unit) {
        fun visit(view: View) {
            (view as? NewsVideoView)?.let(fl)
            (view as? ViewGroup)?.let {
                for (i in 0 until it.childCount) visit(it.getChildAt(i))
            }
        }
        visit(this)
    }

    /**
     * The parameter holds all page items; this.items holds the non-sticky ones, which feed the
     * main layout source.
     */
    private fun resetVideoPlayback(items: List<News4000View>) {
        val source = News4000VideoLayoutSource(this.items)
        val stickySource =
            News4000VideoLayoutSource(
                items.filter { it.sticky != null }
            )
        videoLayoutSource = source
        stickyVideoLayoutSource = stickySource

        // Only the main coordinator gets this view as scroll delegate, since only mounted
        // scrolling items can be scrolled into view.
        videoPlaybackCoordinator?.apply {
            setLayoutSource(WeakReference(source))
            setScrollDelegate(WeakReference(this@News4000ListView))
            reset()
        }

        stickyVideoPlaybackCoordinator?.apply {
            setLayoutSource(WeakReference(stickySource))
            reset()
        }

    }

    // Coalesces height changes that arrive close together into one pass. Each pending state
    // is already final in its store.
    private fun scheduleHeightFlush() {
        // Only the first request in a burst posts a runnable; later ones are folded into it.
        if (hasPendingHeightFlush) return

        hasPendingHeightFlush = true
        mainHandler.postDelayed( {
            hasPendingHeightFlush = false
            applyHeightChanges()
        }, HEIGHT_FLUSH_DELAY_MS)
    }

    /**
     * Delta from the default's height. For example, a default of 100 and a selected alternative of
     * 160 gives +60; a selection id missing from the map falls back to baseHeight and gives 0.
     */
    private fun alternativesDelta(index: Int): Double {
        val ref = alternativesRefs.getOrNull(index) ?: return 0.0
        val selection = alternativesStore?.selection(ref.containerId)
        return if (selection != null && selection != ref.defaultId) {
            (ref.heightsById[selection] ?: ref.baseHeight) - ref.baseHeight
        } else {
            0.0
        }
    }

    /**
     * Sets the pixel height of content, rounded; does nothing before a scale is set.
     */
    private fun setContentHeight() {
        val scale = scale ?: return

        content.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            scale.px(itemFrames.contentHeight).roundToInt(),
        )
    }

    /**
     * Depth-first search for the first banner ad. top adds up each node's y offset below the item,
     * and the rest of the item below the ad becomes bottomPad: an item of height 400 with an ad at
     * y 50 and height 250 gives topPad 50, bottomPad 100.
     */
    private fun slot(view: News4000View): Slot? {
        var slot: Slot? = null
        fun find(node: News4000View, top: Double) {
            (node.content as? News4000Content.BannerAd)?.let { ad ->
                if (slot != null) {
                    Log.warn("N4K: more than one banner ad slot in an item; ignoring slot ${ad.ad.slotIndex}")
                } else {
                    slot = Slot(ad.ad, top, view.frame.height - top - node.frame.height)
                }
            }
            node.subviews.forEach { find(it, top + it.frame.y) }
        }
        find(view, 0.0)
        return slot
    }

    /**
     * A dynamic slot with no reported height yields 0, so the whole item collapses until
     * setBannerAdHeight supplies a height.
     */
    private fun bannerAdjustedHeight(index: Int): Double {
        val view = items[index]
        val slot = slots.getOrNull(index)
        if (slot == null || !slot.isDynamic) return view.frame.height

        val adHeight = adHeights[slot.ad.slotIndex]
        return (adHeight?.let { slot.topPad + it + slot.bottomPad } ?: 0.0)
    }

    /**
     * Considers only html nodes that size to their page; nodes without a key are skipped, and the
     * first keyed one wins with its layout height as the base.
     */
    private fun htmlRef(view: News4000View): Pair<News4000HtmlKey, Double>? {
        var ref: Pair<News4000HtmlKey, Double>? = null
        for ((htmlView, key) in News4000HtmlViewStoreKt.news4000HtmlNodes(view, false)) {
            if (!key.sizesToContent) continue

            val htmlKey = News4000HtmlKey.of(htmlView, key)
            if (htmlKey == null) {
                Log.warn("N4K: an html view without an id keeps the layout's height")
                continue
            }

            if (ref != null) {
                Log.warn("N4K: more than one html view that sizes to its page in an item; ignoring ${htmlKey.id}")
            } else {
                ref = htmlKey to htmlView.frame.height
            }
        }
        return ref
    }

    /**
     * With no height in the store yet, the item keeps its layout height.
     */
    private fun htmlDelta(index: Int): Double {
        val ref = htmlRefs.getOrNull(index) ?: return 0.0
        val (key, base) = ref

        val height = htmlViewStore?.height(key) ?: return 0.0
        return (height - base)
    }

    /**
     * A carousel's horizontal scroll can change which articles are visible, so it reruns the
     * article check.
     */
    private fun observeCarouselScrolling(view: View) {
        val scroller = carouselScrollView(view) ?: return

        scroller.setOnScrollChangeListener { _, _, _, _, _ -> updateVisibleArticles() }
    }

    /**
     * appliedAncestorDelta is kept on the alternatives view, so each call grows its ancestors only
     * by the change since the last call: going from +60 to +20 applies -40. grow = false starts at
     * its parent, leaving the alternatives view's own height untouched here.
     */
    private fun applyAlternativeHeight(view: View, index: Int) {
        if (scale == null || alternativesRefs.getOrNull(index) == null) return
        val alternativesView = findAlternativesView(view) ?: return
        alternativesView.refreshSelection()
        val delta = scale!!.px(alternativesDelta(index)).roundToInt()
        val previous = alternativesView.appliedAncestorDelta
        alternativesView.appliedAncestorDelta = delta
        // When the item root is itself the alternatives view, there are no ancestors inside the
        // item to grow.
        if (delta - previous != 0 && alternativesView !== view) {
            growAncestors(alternativesView, view, delta - previous, grow = false)
        }
    }

    /**
     * Recomputes item frames anchored at the current scroll position in layout units, resizes
     * content and each mounted view, then reruns mounting since frames may have moved into or out
     * of range.
     */
    private fun applyHeightChanges() {
        val scale = scale ?: return

        val delta = itemFrames.update(itemHeights(), scale.dp(scrollView.scrollY))
        setContentHeight()
        mountedViews.forEach { (index, view) ->
            view.layoutParams = News4000LayoutParams.of(itemFrames.frames[index], scale)
            applySlotHeight(view, index)
            applyAlternativeHeight(view, index)
            applyHtmlHeight(view, index)
        }

        // Shift the scroll position by the returned delta after the next layout:
        val shift = scale.px(delta).roundToInt()
        if (shift != 0) {
            // One-shot listener: removes itself on the first layout so the shift is applied once,
            // after the new heights are in place.
            content.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    l: Int,
                    t: Int,
                    r: Int,
                    b: Int,
                    ol: Int,
                    ot: Int,
                    or: Int,
                    ob: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    scrollView.scrollBy(0, shift)
                }
            })
        }
        updateVisibleItems()
    }

    /**
     * Sets the html slot view to the store's height by growing it and its ancestors by the
     * difference from its current layout height, so repeating the call with the same height
     * changes nothing.
     */
    private fun applyHtmlHeight(view: View, index: Int) {
        val scale = scale ?: return

        val (key, _) = htmlRefs.getOrNull(index) ?: return

        val height = htmlViewStore?.height(key) ?: return
        val slot = (view as? ViewGroup)?.let { News4000BannerAdMounterKt.news4000FindDescendant(it) { c -> c is News4000HtmlSlotView } } ?: return

        val currentHeight = slot.layoutParams?.height ?: return
        val diff = scale.px(height).roundToInt() - currentHeight

        if (diff != 0) growAncestors(slot, view, diff, grow = true)
    }

    /**
     * Same approach for the banner ad slot view; a slot with no reported height is driven to 0
     * pixels.
     */
    private fun applySlotHeight(view: View, index: Int) {
        val scale = scale ?: return
        val slot = slots.getOrNull(index) ?: return
        if (!slot.isDynamic) return

        val zone = (view as? ViewGroup)?.let { News4000BannerAdMounterKt.news4000FindDescendant(it) { c -> c is News4000BannerAdSlotView } } ?: return
        val currentHeight = zone.layoutParams?.height ?: return
        val diff = scale.px(adHeights[slot.ad.slotIndex] ?: 0.0).roundToInt() - currentHeight
        if (diff != 0) growAncestors(zone, view, diff, grow = true)
    }

    /**
     * Depth-first; returns the first match, including the view itself.
     */
    private fun findAlternativesView(view: View): News4000AlternativesView? {
        if (view is News4000AlternativesView) return view

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findAlternativesView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    // Adds `delta` to the heights of the views from `carrier` (or its parent, unless `grow`) up to,
    // but not including, `bounding`. Views without layout params are skipped.
    private fun growAncestors(carrier: View, bounding: View, delta: Int, grow: Boolean) {
        // With grow the carrier itself is resized too; otherwise the walk starts at its parent.
        var current: View? = if (grow) carrier else carrier.parent as? View
        while (current != null) {
            // The item root is excluded because its height comes from the item frames.
            if (current == bounding) return

            val params = current.layoutParams
            if (params != null) {
                params.height += delta
                current.layoutParams = params
            }
            current = current.parent as? View
        }
    }

    /**
     * Works in layout units. Top-slot items stack in list order from 0; each bottom-slot item is
     * placed above the previous one. With a bottom limit of 950, items of heights 60 then 40 land
     * at y 890 and 850. Only each item's x is kept from its frame.
     */
    private fun layoutStickyItems() {
        val scale = scale ?: return
        if (!pinsStickyItems) return

        // Top-slot items stack down from the top, bottom-slot items up from the bottom inset:
        var topY = 0.0
        var bottomY = scale.dp(height - bottomInset)

        stickyItems.forEach { (item, view) ->
            val frame = item.frame
            val y: Double = when (item.sticky?.slot) {
                News4000Sticky.Slot.BOTTOM -> {
                    bottomY -= frame.size.height
                    bottomY
                }
                else -> {
                    val currentY = topY
                    topY += frame.size.height
                    currentY
                }
            }

            val rect = News4000Rect(x = frame.x, y = y, width = frame.size.width, height = frame.size.height)
            view.layoutParams = News4000LayoutParams.of(rect, scale)
        }
        stickyContainer.requestLayout()
    }

    /**
     * Views go back to the provider when there is one; otherwise they are only detached.
     */
    private fun unmountAll() {
        for (view in mountedViews.values) {
            provider?.recycle(view) ?: (view.parent as? ViewGroup)?.removeView(view)
        }
        mountedViews.clear()

        for ((_, view) in stickyItems) {
            provider?.recycle(view) ?: (view.parent as? ViewGroup)?.removeView(view)
        }
        stickyItems = emptyList()
    }

    /**
     * Non-sticky items are tested against the scrolled viewport in content coordinates, with a
     * carousel's offset taken from its mounted view (0 when unmounted). Sticky items are tested
     * against the page using their views' current position.
     */
    private fun updateVisibleArticles() {
        val onChanged = visibleArticlesChanged ?: return
        val scale = scale ?: return

        val visible = mutableSetOf<News4000ArticleKey>()
        val selection = { id: String -> alternativesStore?.selection(id) }
        val scrollRect = News4000Rect(0.0,
            y = scale.dp(this.scrollView.scrollY),
            width = scale.dp(width),
            height = scale.dp(this.scrollView.height)
        )
        for (index in articleRefs.indices) {
            val frame = itemFrames.frames.getOrNull(index) ?: continue
            val carousels = articleRefs[index]
            if (carousels.isEmpty()) continue
            val scrollX = mountedViews[index]?.let(::carouselScrollView)?.scrollX ?: 0

            News4000ArticleRefsKt.news4000AddVisibleArticles(carousels, frame, scale.dp(scrollX), scrollRect, selection, visible)
        }

        val pageRect = News4000Rect(
            0.0,
            0.0,
            width = scale.dp(width),
            height = scale.dp(height)
        )

        for (index in stickyItems.indices) {
            val carousels = stickyArticleRefs.getOrNull(index) ?: continue
            if (carousels.isEmpty()) continue
            val (item, view) = stickyItems[index]
            val frame = News4000Rect(
                x = scale.dp(view.left),
                y = scale.dp(view.top),
                width = item.frame.width,
                height = item.frame.height,
            )
            val scrollX = carouselScrollView(view)?.scrollX ?: 0
            News4000ArticleRefsKt.news4000AddVisibleArticles(carousels, frame, scale.dp((scrollX)), pageRect, selection, visible)
        }

        if (visible != lastVisibleArticles) {
            lastVisibleArticles = visible
            onChanged(visible)
        }
    }

    /**
     * Null when there is no coordinator.
     */
    private fun videoContext(coordinator: NewsVideoPlaybackCoordinator?, index: Int) =
        coordinator?.let { News4000VideoContext(it, index) }

    private fun updateVisibleItems() {
        val provider = provider ?: return
        val scale = scale ?: return

        // Mount items within `mountMargin` of the viewport and recycle the rest; an infinite
        // margin mounts everything:
        val expansion = if (mountMargin.isFinite()) scale.px(mountMargin) else Double.MAX_VALUE / 4
        val top = scrollView.scrollY - expansion
        val bottom = scrollView.scrollY + scrollView.height + expansion

        itemFrames.frames.forEachIndexed { index, frame ->
            val frameTop = scale.px(frame.y)
            val frameBottom = scale.px(frame.bottom)
            val wasMounted = index in mountedViews
            val shouldMount = frameBottom > top && frameTop < bottom

            if (shouldMount && !wasMounted) {
                // The frame and inner heights are applied before the view is added, so it joins
                // the layout at its final size.
                val view = provider.makeItemView(items[index], videoContext(videoPlaybackCoordinator, index))
                view.layoutParams = News4000LayoutParams.of(frame, scale)
                applySlotHeight(view, index)
                applyAlternativeHeight(view, index)
                applyHtmlHeight(view, index)
                observeCarouselScrolling(view)
                content.addView(view)
                mountedViews[index] = view
            } else if (!shouldMount && wasMounted) {
                val view = mountedViews[index]!!
                provider.recycle(view)
                mountedViews.remove(index)
            }
        }

        updateVisibleArticles()
    }

    /**
     * Ignored before reload and for slot indexes not on the current page; a height almost equal to
     * the stored one schedules nothing.
     */
    fun setBannerAdHeight(height: Double, slotIndex: Int) {
        if (slots.isEmpty()) return

        val isActive = slots.any { it?.ad?.slotIndex == slotIndex }
        if (!isActive) return

        if (adHeights[slotIndex]?.almostEquals(height) == true) return

        adHeights[slotIndex] = height

        scheduleHeightFlush()
    }

    /**
     * Scrolls the carousel in a mounted item horizontally so the video at index.item among the
     * carousel node's subviews becomes visible; row is the item index.
     */
    override fun scrollVideoIntoView(index: NewsListIndex) {
        val scale = scale ?: return
        val mountedItem = mountedViews[index.row] ?: return
        val item = items.getOrNull(index.row) ?: return
        val carousel = news4000CarouselNode(item) ?: return
        val itemView = carousel.subviews.getOrNull(index.item) ?: return

        val scrollView = (mountedItem as? News4000HorizontalScrollView
            ?: (mountedItem as? ViewGroup)?.let { News4000BannerAdMounterKt.news4000FindDescendant(it) { c -> c is News4000HorizontalScrollView } }
                    as? News4000HorizontalScrollView)
                    ?: return

            val viewportWidth = scrollView.width
            // Zero width means the carousel has not been laid out yet.
            if (viewportWidth == 0) return

            val left = scale.px(itemView.frame.x).roundToInt()
            val right = scale.px(itemView.frame.x + itemView.frame.width).roundToInt()
            val margin = scale.px(SCROLL_INTO_VIEW_MARGIN).roundToInt()
            // Scrolls only when an edge is cut off. With a viewport of 1000 pixels at scrollX 0, a
            // margin of 64 and a video spanning 900 to 1300, the target is 1300 - 1000 + 64 = 364;
            // a fully visible video returns without scrolling.
            val targetX = if (left < scrollView.scrollX) left - margin else {
                if (right > scrollView.scrollX + viewportWidth) right - viewportWidth + margin
                else return
            }
            scrollView.smoothScrollTo(maxOf(targetX, 0), 0)
    }
}
