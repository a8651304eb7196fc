package fi.selbenix.editions.reader.reflow

import android.content.Context

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import fi.selbenix.common.Log

import java.io.Closeable
import java.util.HashSet
import java.util.UUID

import kotlin.math.abs
import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Drives an article pager — its items, its pager scroll, and its per-article state: the
 * [EditionsReflowArticleState] kept for the items around the current page.
 *
 * ### Pages
 *
 * When the pager is not [issueWide], page `0` and page `items.size + 1` are reveal pages before the first
 * item and after the last; an issue-wide pager starts its items at page `0`.
 */
class EditionsReflowPagerState(
    private val session: EditionsReflowReaderSession,
    pagerItems: List<EditionsReflowSwiperItem>,
    initialIndex: Int,
    private val scope: CoroutineScope,
    private val density: Double,
    val issueWide: Boolean = true,
    /** The page to morph from, when there is one. */
    val morphPageContext: EditionsReflowMorphPageContext? = null,
) : Closeable {

    companion object {
        /** The shortest distance, in points, a released pull has to carry to exit. */
        private const val EXIT_PULL_MIN_PT = 100.0

        /** … or this share of the screen, whichever is larger. */
        private const val EXIT_PULL_SCREEN_SHARE = 0.2

        /** The per-millisecond decay a released pull is extrapolated with. */
        private const val SCROLL_DECELERATION_RATE = 0.998

        /**
         * Whether a pull carries the pager past the first story: further than a fifth of [pageWidth], or a
         * short pull with a fast enough [velocity].
         */
        fun pulledPastTheFirstStory(pull: Double, pageWidth: Double, velocity: Double): Boolean =
            pull > pageWidth / 5.0 || (pull > 16.0 && velocity > 500.0)

        /**
         * Whether a pull exits articles. The release is extrapolated to where its decay settles; it exits when
         * that lands on the same side as [offset] and at least [EXIT_PULL_MIN_PT] or [EXIT_PULL_SCREEN_SHARE]
         * of [screenExtent] away, whichever is larger.
         */
        fun exitPullCloses(offset: Double, velocity: Double, screenExtent: Double): Boolean {
            // A zero offset has no side to fling towards, so it never exits.
            val overscroll = offset; if (overscroll == 0.0) return false
            val decay = 1.0 - SCROLL_DECELERATION_RATE
            // With offset 50, velocity 200 and screenExtent 800, this gives 50 + 0.2 × 0.998 /
            // 0.002 ≈ 149.8. That is short of max(100, 160) = 160, so the pager stays.
            val flung = overscroll + velocity / 1000.0 * SCROLL_DECELERATION_RATE / decay
            // A fling back through zero flips the sign, which cancels the exit however far it
            // goes.
            val released = (flung > 0.0) == (overscroll > 0.0)
            return released && abs(flung) >= max(EXIT_PULL_MIN_PT, screenExtent * EXIT_PULL_SCREEN_SHARE)
        }

        /**
         * The item to keep showing after an items update: [id] itself when [newItems] still holds it,
         * otherwise the nearest item around it in [oldItems] that is still there (looking ahead before
         * behind), and otherwise the first of [newItems].
         */
        fun itemToKeep(
            id: UUID,
            newItems: List<EditionsReflowSwiperItem>,
            oldItems: List<EditionsReflowSwiperItem>,
        ): UUID {
            // The new ids are collected into a set so each candidate check is a lookup.
            val kept = HashSet<UUID>(); for (item in newItems) kept.add(item.id)
            if (id in kept) return id

            val from = oldItems.indexOfFirst { it.id == id }
            if (from < 0) return newItems.first().id

            // Offsets up to oldItems.size reach every old index. From index 2 the order is 3, 1,
            // 4, 0, and so on, and indices with no item are skipped.
            for (offset in 1 until oldItems.size) {
                for (index in listOf(from + offset, from - offset)) {
                    val candidate = oldItems.getOrNull(index)?.id ?: continue
                    if (candidate in kept) return candidate
                }
            }
            return newItems.first().id
        }

        /** The index of the item with [id] in [items], or null when it is not there. */
        fun pageOf(id: UUID?, items: List<EditionsReflowSwiperItem>): Int? =
            items.indexOfFirst { it.id == id }.takeIf { it >= 0 }

        /**
         * A pager opened on the story with [articleId], or null when the session has no store or the story is
         * not among the items. Without [items], the stories are those of the spread [spreadId], or of the
         * whole issue when there is no spread; only the latter pager is issue-wide.
         */
        fun make(
            session: EditionsReflowReaderSession,
            articleId: String,
            spreadId: UUID?,
            scope: CoroutineScope,
            density: Double,
            morphPageContext: EditionsReflowMorphPageContext? = null,
            items: List<EditionsReflowSwiperItem>? = null,
        ): EditionsReflowPagerState? {
            val store = session.store ?: return null
            // Every make gets fresh random item ids, so they never match the ids of another
            // pager's items.
            val pagerItems = items ?: (if (spreadId == null) store.orderedArticles else store.spreadArticles(spreadId))
                .map { meta ->
                    EditionsReflowSwiperItem(UUID.randomUUID(), EditionsReflowSwiperItem.Content.Story(meta))
                }
            val index = pagerItems.indexOfFirst { item ->
                (item.content as? EditionsReflowSwiperItem.Content.Story)?.meta?.id == articleId
            }.takeIf { it >= 0 } ?: return null
            return EditionsReflowPagerState(
                session, pagerItems, index, scope, density, spreadId == null, morphPageContext,
            )
        }
    }

    /** Reports the item on [position] once the pager has settled there; reveal pages report nothing. */
    fun settled(position: Int) {
        val item = item(position) ?: return
        mutableNavigation.tryEmit(item.id)
    }

    /** The article states being kept, by item [UUID]. */
    private val articles = mutableStateMapOf<UUID, EditionsReflowArticleState>()

    /** A request to change the reflow text size by [delta] steps. */
    class TextSizeRequest(val delta: Int, val applied: () -> Unit)

    private val mutableTextSizeRequests = MutableSharedFlow<TextSizeRequest>(extraBufferCapacity = 8)
    val textSizeRequests: SharedFlow<TextSizeRequest> = mutableTextSizeRequests.asSharedFlow()

    /** Asks for the text size to be stepped by [delta]. */
    fun requestTextSizeStep(delta: Int, applied: () -> Unit) {
        mutableTextSizeRequests.tryEmit(TextSizeRequest(delta, applied))
    }

    /** The ids of the items the pager settles on. */
    private val mutableNavigation = MutableSharedFlow<UUID>(replay = 1, extraBufferCapacity = 16)
    val navigation: SharedFlow<UUID> = mutableNavigation.asSharedFlow()

    var items: List<EditionsReflowSwiperItem> by mutableStateOf(pagerItems)
        private set

    /** `1` when reveal pages surround the items, `0` when the pager stands on its own. */
    private val firstItemPage: Int = if (issueWide) 0 else 1

    /** Whether the reader has entered the articles; an issue-wide pager starts entered. */
    var entered: Boolean by mutableStateOf(issueWide)

    /**
     * The page count reads items, so it follows updates. With 5 items in a spread pager there are
     * 7 pages, and initial index 2 opens page 3.
     */
    val pagerState: PagerState = PagerState(initialIndex + firstItemPage, 0.0f) { items.size + firstItemPage * 2 }

    /** The state for the item behind [item], when it is being kept. */
    fun article(item: EditionsReflowSwiperItem): EditionsReflowArticleState? = articles[item.id]

    /** The item at [index], or null for a reveal page or an index outside the items. */
    fun item(index: Int): EditionsReflowSwiperItem? = items.getOrNull(index - firstItemPage)

    /** The page showing the item with [id], or null when it is not in the list. */
    fun page(id: UUID): Int? = pageOf(id, items)?.plus(firstItemPage)

    /**
     * An issue-wide pager has no reveal pages.
     */
    fun isRevealPage(index: Int): Boolean =
        firstItemPage > 0 && (index == 0 || index == items.size + 1)

    /** Whether the page at [index] can be shown: other items always, stories once laid out or failed. */
    fun isStoryReady(index: Int): Boolean {
        val item = item(index) ?: return false
        if (item.content !is EditionsReflowSwiperItem.Content.Story) return true
        // A story with no kept state lies outside the window around the current page and is not
        // ready.
        val state = articles[item.id] ?: return false
        return state.layout != null || state.failed
    }

    /** Closes every kept article state and forgets them. */
    override fun close() {
        // Every state is closed before the map is cleared, so none is left open or closed twice.
        for (state in articles.values) state.close()
        articles.clear()
    }

    /** Closes every kept article state except the one for the current page. */
    fun trimMemory() {
        // On a reveal page there is no resident item, so every state is closed.
        val resident = item(pagerState.currentPage)?.id
        // The ids are copied first because entries are removed inside the loop.
        for (id in articles.keys.toList()) {
            if (id == resident) continue
            articles.remove(id)?.close()
        }
    }

    /**
     * Keeps article states for the story pages `index - 1 … index + 1` only: states for other items are
     * closed, and missing ones are created.
     */
    fun ensurePagesAround(index: Int) {
        // Reveal pages and pages outside the items drop out. Non-story items count as wanted but
        // never get a state.
        val wanted = (index - 1..index + 1).mapNotNull(::item)
        val wantedIds = wanted.map { it.id }.toSet()

        // Unwanted states are closed before new ones are made, so at most three are alive at a
        // time.
        for (id in articles.keys.toList()) {
            if (id !in wantedIds) articles.remove(id)?.close()
        }
        for (item in wanted) {
            val story = item.content as? EditionsReflowSwiperItem.Content.Story ?: continue
            articles.getOrPut(item.id) {
                EditionsReflowArticleState(session, story.meta, scope, density)
            }
        }
    }

    /**
     * Moves the body text size [delta] steps along the available sizes and applies it to every kept article.
     *
     * @return whether the size changed
     */
    fun stepTextSize(context: Context, delta: Int): Boolean {
        val size = EditionsReflowTextSize.INSTANCE.steps
        // When the stored size is not one of the steps, from is -1 and nothing changes.
        val from = size.indexOf(EditionsReflowTextSize.INSTANCE.bodyPt(context))
        // At the last step a further +1 clamps to the same index, and false is returned.
        val to = (from + delta).coerceIn(0, size.size - 1)
        if (from < 0 || to == from) return false
        EditionsReflowTextSize.INSTANCE.setBodyPt(context, size[to])
        for (state in articles.values) state.bodyPt = size[to]
        return true
    }

    /**
     * Replaces the items, keeping the pager on the current item or the nearest one still there. An empty
     * update is ignored.
     */
    fun updateItems(items: List<EditionsReflowSwiperItem>) {
        if (items.isEmpty()) {
            Log.error("reflow: an empty pager item update is ignored")
            return
        }
        val old = this.items
        // The current item is read before items is replaced, because item() indexes into
        // this.items.
        val id = item(pagerState.currentPage)?.id
        this.items = items

        // With no current item, such as on a reveal page, the first new item is kept. That
        // mismatch is also logged.
        val keep = id?.let { itemToKeep(it, items, old) } ?: items.first().id
        if (keep != id) {
            Log.error("reflow: pager item $id is missing after an update — falling back to $keep")
        }

        page(keep)?.let { at ->
            if (at != pagerState.currentPage) {
                pagerState.requestScrollToPage(at)
            }
            ensurePagesAround(at)
        }
    }
}
