/*
 * Shows a horizontal pager of reflowed articles and ad pages, and turns drags that the content
 * cannot use into close and back gestures. Two nested scroll connections sit on the Box around the
 * pager. The first moves the whole pager vertically and, on release, either animates it off screen
 * and calls onPulledToClose or springs it back. The second collects rightward drags on the first
 * page and asks EditionsReflowPagerState whether they count as pulling past the first story.
 * Effects watch the settled page, and a text size request covers the current page with a snapshot
 * until the article lays out again.
 */
package fi.selbenix.editions.reader.reflow

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fi.selbenix.ads.AdView
import fi.selbenix.common.Log
import fi.selbenix.editions.reader.editions.EditionsAd
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.max

/**
 * Keys for pages that have no item: index 0 gets REVEAL_START and any other such index gets
 * REVEAL_END.
 */
private const val REVEAL_START = "reveal-start"
private const val REVEAL_END = "reveal-end"

/**
 * After the new layout is seen, the cover stays up this much longer so the article can settle.
 */
private const val RESIZE_COVER_SETTLE_MILLIS = 250L
/**
 * Upper bound on waiting for the new layout; the cover is removed after it even if the article
 * never reports ready.
 */
private const val RESIZE_COVER_TIMEOUT_MILLIS = 2_000L

/** How far past the screen edge the pager is moved when a pull closes it */
private const val EXIT_PULL_OVERSHOOT_DP = 60

/**
 * A null onPulledToClose turns off the vertical pull, because onPostScroll checks it before taking
 * any drag; topPadding is passed to each article.
 */
@Composable
fun EditionsReflowPager(
    state: EditionsReflowPagerState,
    modifier: Modifier = Modifier,
    topPadding: Dp = 0.dp,
    /** Called when the reader tried to go further back but it was the first article already */
    onPulledPastFirstStory: (() -> Unit)? = null,
    onRevealed: () -> Unit = {},
    onPulledToClose: (() -> Unit)? = null,
) {
    // Density factor used to turn pixel distances and velocities into dp before the state's
    // gesture checks.
    val density = LocalDensity.current.density

    // The remembered connections and effects are keyed only on state, so they read the latest
    // callbacks through these holders instead of being rebuilt.
    val currentOnPullPastFirstStory by rememberUpdatedState(onPulledPastFirstStory)

    val currentOnRevealed by rememberUpdatedState(onRevealed)

    // Filled by onSizeChanged; it is 0 until the first measure, so a gesture before layout passes
    // a zero size.
    var pagerWidthPx by remember { mutableIntStateOf(0) }
    var pagerHeightPx by remember { mutableIntStateOf(0) }

    val currentOnPulledToClose by rememberUpdatedState(onPulledToClose)

    // The release animations run here, so they are cancelled when this composable leaves the
    // composition.
    val pullScope = rememberCoroutineScope()

    /** How far the pager is currently pulled vertically, in pixels. */
    var exitPullPx by remember(state) { mutableFloatStateOf(0f) }

    /*
     * Vertical drags that the article cannot scroll any further move the whole pager.
     * On release the pager either animates out and closes, or springs back to its place.
     */
    val exitPullConnection = remember(state) {
        // The flag dragging is set by the first vertical user event and cleared in onPreFling,
        // which marks the start of each drag.
        object : NestedScrollConnection {
            /** Whether the current drag may pull the pager down past the top / up past the bottom. */
            var pullsPastTop = false
            var pullsPastBottom = false
            /**
             * Stays true after a confirmed close because only the spring-back path resets it, so
             * later pulls are ignored until state changes and the connection is remembered again.
             */
            var released = false
            var dragging = false

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // The allowed pull directions are worked out only on the first vertical event of a
                // drag, not again partway through it.
                if (source == NestedScrollSource.UserInput && available.y != 0f && !dragging) {
                    dragging = true
                    /* Decided once per drag from where the current article is scrolled to. */
                    val activePage = state.item(state.pagerState.currentPage)
                    val activePageState = activePage?.let(state::article)
                    val scrollState = activePageState?.scrollState
                    // A page with no article state, such as an ad page or an article not yet
                    // loaded, counts as unscrollable both ways.
                    pullsPastTop = scrollState == null || !scrollState.canScrollBackward
                    pullsPastBottom = scrollState == null || !scrollState.canScrollForward
                }

                val currentExitPullPx = exitPullPx
                // onPreScroll runs before the article scrolls, so an active pull is undone by the
                // finger before the article moves.
                return if (currentExitPullPx != 0f && source == NestedScrollSource.UserInput && !released) {
                    /* Undo an ongoing pull first, but never past the resting position. */
                    val raw = currentExitPullPx + available.y
                    // Example: pulled 30 px down and a delta of -50 gives raw -20, which changes
                    // sign, so target is 0 and -30 is consumed; the other -20 reaches the article.
                    val same = (raw > 0f) == (currentExitPullPx > 0f)
                    val target = if (same) {
                        raw
                    } else {
                        0f
                    }
                    val applied = target - currentExitPullPx
                    exitPullPx = target
                    Offset(0f, applied)
                } else {
                    Offset.Zero
                }
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Only the delta the article left unused arrives here, and only after the state
                // reports entered.
                if (currentOnPulledToClose != null && state.entered && source == NestedScrollSource.UserInput && !released) {
                    val raw = available.y
                    if (raw != 0f) {
                        val isAllowedMoveState = if (raw > 0) {
                            pullsPastTop
                        } else {
                            pullsPastBottom
                        }
                        // Once a pull is under way it keeps taking leftovers even in a direction
                        // not allowed when the drag began.
                        if (isAllowedMoveState || exitPullPx != 0f) {
                            exitPullPx += raw
                            // The whole leftover is consumed, so no outer scroll sees it.
                            return Offset(0f, raw)
                        }
                    }
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                dragging = false
                val currentExitPullPx = exitPullPx
                if (currentExitPullPx != 0f && !released) {
                    val onClose = currentOnPulledToClose
                    // exitPullCloses gets pull distance, release velocity and pager height in dp;
                    // closing also needs the callback to be non-null.
                    val exitConfirmed = onClose != null && EditionsReflowPagerState.exitPullCloses(
                        currentExitPullPx.toDouble() / density,
                        available.y.toDouble() / density,
                        pagerHeightPx.toDouble() / density,
                    )
                    // Set before the animation starts so scroll input during it does not change
                    // exitPullPx.
                    released = true
                    pullScope.launch {
                        if (exitConfirmed) {
                            /* Move the pager fully off screen in the pull direction, then close. */
                            val direction = if (currentExitPullPx > 0f) 1f else -1f
                            // Example: density 2 and height 1000 px give (120 + 1000) = 1120 px,
                            // so the pager ends 60 dp past the edge.
                            val targetDistance =
                                (EXIT_PULL_OVERSHOOT_DP * density + pagerHeightPx) * direction
                            // The fling velocity is the starting velocity, so the motion continues
                            // from the finger.
                            animate(
                                currentExitPullPx,
                                targetDistance,
                                available.y,
                                spring(stiffness = 400f),
                            ) { value, _ ->
                                exitPullPx = value
                            }
                            // Runs only after the animation ends; if the scope is cancelled first,
                            // onClose is not called.
                            onClose?.invoke()
                        } else {
                            /* Not closing, spring back to the resting position. */
                            animate(
                                currentExitPullPx,
                                0f,
                                available.y,
                                spring(dampingRatio = 0.85f, stiffness = 400f),
                            ) { value, _ ->
                                exitPullPx = value
                            }
                            released = false
                        }
                    }
                    // Returning all the velocity consumes the fling, so the article does not also
                    // fling after a pull.
                    return available
                } else {
                    return Velocity.Zero
                }
            }
        }
    }

    /* Tracks horizontal drags past the first page of the pager. */
    val pullPastConnection = remember(state) {
        object : NestedScrollConnection {
            /**
             * Pixels dragged rightward while the pager cannot go back, which is on its first page.
             */
            var overshootPx = 0f

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // A positive x is a finger moving right, toward an earlier page.
                if (source == NestedScrollSource.UserInput && available.x > 0f) {
                    if (!state.pagerState.canScrollBackward) {
                        overshootPx += available.x
                    }
                }
                return Offset.Zero
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (overshootPx > 0f) {
                    if (available.x < 0f) {
                        // Example: 40 px of overshoot and a -15 delta leave 25; a -60 delta clamps
                        // to 0. Zero is returned so the pager still gets the delta.
                        overshootPx = max(0f, overshootPx + available.x)
                    }
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                val pulledPx = overshootPx
                // Cleared on every release, whether or not a pull past the first story is
                // reported.
                overshootPx = 0f
                currentOnPullPastFirstStory?.let { onPullPastFirstStory ->
                    val detected = EditionsReflowPagerState.pulledPastTheFirstStory(
                        pulledPx.toDouble() / density,
                        pagerWidthPx.toDouble() / density,
                        available.x.toDouble() / density,
                    )
                    if (detected) {
                        onPullPastFirstStory()
                    }
                }
                return Velocity.Zero
            }
        }
    }

    // A settled reveal page fires onRevealed; any other settled page asks the state to prepare the
    // pages around it.
    LaunchedEffect(state) {
        snapshotFlow { state.pagerState.settledPage }.collect { page ->
            if (state.isRevealPage(page)) {
                currentOnRevealed()
            } else {
                state.ensurePagesAround(page)
            }
        }
    }

    LaunchedEffect(state) {
        // Emits null for reveal or not-ready pages; snapshotFlow drops repeated values, so settled
        // runs for a page again only after the value changed in between.
        snapshotFlow {
            val page = state.pagerState.settledPage
            if (!state.isRevealPage(page) && state.isStoryReady(page)) page else null
        }
            .filterNotNull()
            .collect { page ->
                state.settled(page)
            }
    }

    val context = LocalContext.current
    // Recorded by the current page's draw, so toImageBitmap returns what that page last drew.
    val currentStory = rememberGraphicsLayer()

    // Non-null while a text resize is in progress; it is drawn as an Image above the pager.
    var resizeCover by remember(state) { mutableStateOf<ImageBitmap?>(null) }

    LaunchedEffect(state) {
        // Requests are handled one at a time: collect does not take the next one until the cover
        // of the previous one is removed.
        state.textSizeRequests.collect { request ->
            val currentPageLayout = state.item(state.pagerState.currentPage)?.let { state.article(it) }
            // The layout before the change is kept so the wait below can tell when a new layout
            // has arrived.
            val layoutBefore = currentPageLayout?.layout

            /* Cover the current story with a snapshot of itself while the text is resized. */
            resizeCover = try {
                currentStory.toImageBitmap()
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so the effect stops; other snapshot failures are logged
                // and the resize goes ahead without a cover.
                throw exception
            } catch (exception: Exception) {
                Log.error(exception)
                null
            }

            val changed = state.stepTextSize(context, request.delta)

            // applied is called right after stepTextSize, before waiting for the new layout.
            request.applied()
            // With no change or no article on the current page, the cover is removed at once.
            if (changed && currentPageLayout != null) {
                /* Wait for the article to lay out again (or fail), then let it settle. */
                withTimeoutOrNull(RESIZE_COVER_TIMEOUT_MILLIS) {
                    snapshotFlow {
                        // Reads as failed || (new layout && first screen ready), so a failed
                        // layout also ends the wait.
                        currentPageLayout.failed || currentPageLayout.layout != layoutBefore &&
                            currentPageLayout.isFirstScreenReady()
                    }.first { it }
                    delay(RESIZE_COVER_SETTLE_MILLIS)
                }
            }
            // Reached after a timeout too, since withTimeoutOrNull returns null instead of
            // throwing.
            resizeCover = null
        }
    }

    // exitPullConnection is the outer of the two connections; the translation moves the pager and
    // the resize cover together.
    Box(
        modifier = modifier
            .onSizeChanged { size ->
                pagerWidthPx = size.width
                pagerHeightPx = size.height
            }
            .graphicsLayer { translationY = exitPullPx }
            .nestedScroll(exitPullConnection)
            .nestedScroll(pullPastConnection)
    ) {
        // One page on each side of the visible one stays composed.
        HorizontalPager(
            state = state.pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            key = { index ->
                state.item(index)?.id ?: if (index == 0) REVEAL_START else REVEAL_END
            },
        ) { index ->
            if (!state.isRevealPage(index)) {
                // An ad page counts as visible only when the pager has settled on it.
                val adContent = state.item(index)?.content as? EditionsReflowSwiperItem.Content.Ad
                if (adContent != null) {
                    EditionsReflowAdPage(adContent.ad, state.pagerState.settledPage == index)
                } else {
                    val article = state.item(index)?.let { state.article(it) }
                    /* The current page is recorded so it can be snapshotted as the resize cover. */
                    val pageModifier = if (index == state.pagerState.currentPage) {
                        Modifier.drawWithContent {
                            currentStory.record { this@drawWithContent.drawContent() }
                            drawLayer(currentStory)
                        }
                    } else {
                        Modifier
                    }
                    if (article != null) {
                        EditionsReflowArticle(article, Modifier.fillMaxSize().then(pageModifier), topPadding)
                    } else {
                        // A blank white page is shown when the item has no article state.
                        Box(modifier = Modifier.fillMaxSize().background(Color.White))
                    }
                }
            }
        }

        // Drawn after the pager inside the Box, so it covers the page while the text size changes.
        resizeCover?.let { cover ->
            Image(
                bitmap = cover,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Hosts an AdView and passes the page's visibility to it as appear and disappear calls.
 */
@Composable
private fun EditionsReflowAdPage(ad: EditionsAd, visible: Boolean) {
    // Set by the factory so the effect below can reach the created view.
    var adView by remember { mutableStateOf<AdView?>(null) }

    AndroidView(
        factory = { context ->
            AdView(context).apply {
                // Both ad variants carry a slotAdFlight, and this when covers both of them.
                val adFlight = when (ad) {
                    is EditionsAd.Dynamic -> ad.slotAdFlight
                    is EditionsAd.Static -> ad.slotAdFlight
                }
                configure(adFlight, null)
                adView = this
            }
        },
        modifier = Modifier.fillMaxSize(),
        onRelease = { it.dispose() }
    )

    // Reruns when the view is created or visibility changes; before the factory has run, adView is
    // null and the effect returns at once.
    LaunchedEffect(adView, visible) {
        val view = adView ?: return@LaunchedEffect

        if (visible) {
            view.didAppear()
        } else {
            view.didDisappear()
        }
    }
}
