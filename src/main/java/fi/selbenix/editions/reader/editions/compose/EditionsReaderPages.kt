package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.layout.LazyLayout
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasurePolicy
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import fi.selbenix.editions.R
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.EditionsReaderNavigationOptions
import fi.selbenix.editions.reader.reflow.EditionsReflowPager
import fi.selbenix.editions.reader.reflow.EditionsReflowReaderSession
import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.LegacyEdition
import fi.selbenix.editions.reader.editions.analytics.AnalyticsCollector
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderGesture
import fi.selbenix.editions.reader.editions.compose.LayoutTransition.State.Pages
import kotlinx.coroutines.launch
import java.util.UUID

@Composable
internal fun BackSpread(back: EditionsSpreadModel.Back, placementAttributes: ItemLayoutAttributes, interactor: SpreadInteractor) {
    val page = interactor.edition.page(back) ?: return
    Box(contentAlignment = Alignment.TopStart) {
        val density = LocalDensity.current
        // Keyed on interactor and page, so the callback keeps its identity across recompositions
        // and changes only when the page does.
        val onDidStart = remember(interactor, page) {
            { interactor.didStartFillingCrossword(page) }
        }
        // A back page sits in the left slot of the item layout.
        PageItem(
            modifier = Modifier.absoluteBounds(placementAttributes.leftItemRect, density),
            provider = interactor.imageProvider,
            page = page,
            zoom = interactor.zoom,
            windowSize = interactor.windowSize,
            onPuzzle = onDidStart,
            onLink = interactor.onLinkClicked,
            transition = interactor.transition
        )

        GridItemOverlay(
            modifier = Modifier.absoluteBounds(placementAttributes.leftItemRect, density),
            model = back,
            interactor = interactor
        )
    }
}

@Composable
internal fun CoverSpread(cover: EditionsSpreadModel.Cover, placementAttributes: ItemLayoutAttributes, interactor: SpreadInteractor) {
    val page = interactor.edition.page(cover) ?: return
    Box(contentAlignment = Alignment.TopStart) {
        val density = LocalDensity.current
        val onDidStart = remember(interactor, page) {
            { interactor.didStartFillingCrossword(page) }
        }
        // A cover page sits in the right slot of the item layout.
        PageItem(
            modifier = Modifier.absoluteBounds(placementAttributes.rightItemRect, density),
            provider = interactor.imageProvider,
            page = page,
            zoom = interactor.zoom,
            windowSize = interactor.windowSize,
            onPuzzle = onDidStart,
            onLink = interactor.onLinkClicked,
            transition = interactor.transition
        )

        GridItemOverlay(
            modifier = Modifier.absoluteBounds(placementAttributes.rightItemRect, density),
            model = cover,
            interactor = interactor
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditionsReaderPages(
    model: EditionsReaderModel,
    state: EditionsReaderPagesState,
    modifier: Modifier = Modifier,
    onToggleFullGrid: () -> Unit,
    analyticsCollector: AnalyticsCollector,
    onLinkClicked: (EditionsLink) -> Unit,
    edition: LegacyEdition,
    bookmarksGateway: BookmarksGateway?,
    onEvent: (EditionsReaderEvent) -> Unit,
    onBack: () -> Unit,
    reflowSession: EditionsReflowReaderSession? = null,
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Reader mode's articles: listed in the grid's overview, each opening its reflowed article.
    val reflowArticles = reflowSession?.store?.orderedArticles.orEmpty()
    val container = remember(reflowSession) {
        EditionsReaderContainerState(EditionsReaderNavigationOptions(), reflowArticles.isNotEmpty(),
            model.edition.articles.isNotEmpty(), state.mode != Pages, onContentsVisibilityChanged = {})
    }
    LaunchedEffect(container) {
        snapshotFlow { state.mode }.collect { if (it == Pages) container.didNavigateFromGrid() else container.didNavigateToGrid() }
    }
    container.articlePresented = reflowSession?.pager != null
    val scope = rememberCoroutineScope()
    // Remembered per state, so the drawer receives the same callback until the state object
    // changes.
    val onItemSelected = remember(state) {
        { id: UUID -> state.goToPositionFromTapOnGrid(Position(id)) }
    }
    TableOfContentsDrawer(
        state = drawerState,
        model = model,
        onPageSelected = onItemSelected,
        onEvent = onEvent,
    ) { isDrawerOpen ->
        Scaffold(
            topBar = {
                if (state.mode != Pages) {
                    ToolBar(
                        modifier = Modifier.alpha(1f - state.layoutInfo.value.transition.progress),
                        model = model,
                        showMenu = isDrawerOpen,
                        onMenuClick = remember(scope, drawerState) {
                            {
                                // Opening and closing the drawer are suspending animations, so
                                // they run in the composition's coroutine scope.
                                scope.launch {
                                    if (drawerState.isOpen) {
                                        drawerState.close()
                                    } else {
                                        drawerState.open()
                                    }
                                }
                            }
                        },
                        onCloseClick = onBack
                    )
                }
            },
            bottomBar = {
                if (container.showsOverviewSelector && container.hasReflowArticles) {
                    EditionsReaderOverviewSelector(
                        overviewSelected = container.listSelected,
                        overviewTitle = stringResource(R.string.reader_overview_articles),
                        overviewIcon = rememberVectorPainter(Icons.Filled.Menu),
                        onOverviewSelected = container::selectList,
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                    )
                }
            },
        ) { scaffoldPadding ->
            val density = LocalDensity.current
            // Scaffold padding is in dp and is converted to pixels for the state. Left and right
            // are resolved with a fixed Ltr direction, so they stay physical sides in
            // right-to-left locales.
            val physicalContentPadding = with(density) {
                Padding(top = scaffoldPadding.calculateTopPadding().toPx(),
                    bottom = scaffoldPadding.calculateBottomPadding().toPx(),
                    left = scaffoldPadding.calculateLeftPadding(layoutDirection = LayoutDirection.Ltr).toPx(),
                    right = scaffoldPadding.calculateRightPadding(layoutDirection = LayoutDirection.Ltr).toPx())
            }
            // The background is applied before safeDrawingPadding, so black also fills the
            // system-bar and cutout areas while the pages stay inside them.
            Box(
                modifier = Modifier
                    .background(color = Color.Black, shape = RectangleShape)
                    .safeDrawingPadding()
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                CompositionLocalProvider(LocalReflowSession provides reflowSession) {
                    Swiper(
                        state = state,
                        modifier = modifier,
                        analyticsCollector = analyticsCollector,
                        onLinkClicked = onLinkClicked,
                        edition = edition,
                        bookmarksGateway = bookmarksGateway,
                        physicalContentPadding = physicalContentPadding,
                    )
                }

                GridButton(
                    modifier = Modifier.size(50.dp, 50.dp).alpha(state.layoutInfo.value.transition.progress).align(Alignment.TopEnd),
                    onToggleFullGrid = onToggleFullGrid,
                )
                // Reader mode: while on, the pages outline their articles and a tapped one opens reflowed (PageItem).
                if (reflowSession != null && container.showsReaderModeToggle(reflowArticles.isNotEmpty())) {
                    IconToggleButton(reflowSession.isSelectingArticles, {
                        reflowSession.isSelectingArticles = it
                        reflowSession.prepareSelectionOutlines(state.swiperSize.width.toDouble())
                    }, Modifier.background(Color(0x66000000)).size(50.dp).align(Alignment.TopStart)) {
                        Icon(Icons.Filled.Menu, stringResource(R.string.reader_overview_articles), tint = Color.White)
                    }
                }
                if (container.showsArticleList) {
                    val scale = density.density.toDouble()
                    EditionsReaderArticleListKt.EditionsReaderArticleList(reflowArticles, { id: String -> reflowSession?.openFromOverview(id, scale) },
                        Modifier.padding(scaffoldPadding).fillMaxSize(), null, null, currentComposer, 0, 0x18)
                }
                reflowSession?.pager?.let { pager ->
                    BackHandler(onBack = reflowSession::closePager)
                    EditionsReflowPager(pager, Modifier.fillMaxSize(), onPulledToClose = reflowSession::closePager)
                }
            }
        }
    }
}

/** The reflow session, for the pages that outline and open its articles in reader mode. */
internal val LocalReflowSession = compositionLocalOf<EditionsReflowReaderSession?> { null }

@Composable
internal fun GridButton(
    modifier: Modifier = Modifier,
    onToggleFullGrid: () -> Unit,
) {
    IconButton(
        onClick = onToggleFullGrid,
        modifier = modifier
            .background(color = Color(0x66000000), shape = RectangleShape)
            .size(50.dp)
    ) {
        GridIcon()
    }
}

@Composable
internal fun GridItemOverlay(
    modifier: Modifier = Modifier,
    model: EditionsSpreadModel,
    interactor: SpreadInteractor,
) {
    // The overlay exists only outside Pages mode. In the grid, the selected item gets a border
    // that fades out as transition progress goes from 0 to 1.
    if (interactor.transition.state == Pages) return
    if (interactor.isSelected && interactor.transition.state != Pages) {
        SelectedBorder(modifier, alpha = 1f - interactor.transition.progress)
        val bookmarksGateway = interactor.bookmarksGateway
        if (bookmarksGateway != null) {
            // Fades three times faster than the border, so the bookmark button is fully
            // transparent once transition progress reaches one third (at 0.2, alpha is 0.4).
            val bookmarkAlpha = 1f - interactor.transition.progress * 3f
            BookmarkButton(
                model = model,
                edition = interactor.edition,
                gateway = bookmarksGateway,
                modifier = Modifier.alpha(bookmarkAlpha)
            )
        }
    }
}

@Composable
internal fun SelectedBorder(
    modifier: Modifier = Modifier,
    alpha: Float,
) {
    Canvas(modifier.fillMaxSize().alpha(alpha)) {
        val width = size.width
        val height = size.height
        // A stroke is centred on the rectangle's edge, so the rectangle is inset by half the
        // stroke to keep the whole line inside the canvas. At density 2, the stroke is 10 px,
        // topLeft is (5, 5) and the size is (width - 10, height - 10).
        val strokeWidth = 5.dp.toPx()

        drawRect(
            color = Color(0xFF00AAEB),
            topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
            size = androidx.compose.ui.geometry.Size(
                width - strokeWidth,
                height - strokeWidth
            ),
            style = Stroke(width = strokeWidth)
        )
    }
}

@Composable
internal fun SpreadItem(spread: EditionsSpreadModel.Spread, placementAttributes: ItemLayoutAttributes, interactor: SpreadInteractor) {
    val leftPage = interactor.edition.leftPage(spread) ?: return
    val rightPage = interactor.edition.rightPage(spread) ?: return
    Box(contentAlignment = Alignment.TopStart) {
        val density = LocalDensity.current
        val onLeftStart = remember(interactor, leftPage) {
            { interactor.didStartFillingCrossword(leftPage) }
        }
        PageItem(
            modifier = Modifier.absoluteBounds(placementAttributes.leftItemRect, density),
            provider = interactor.imageProvider,
            page = leftPage,
            zoom = interactor.zoom,
            windowSize = interactor.windowSize,
            onPuzzle = onLeftStart,
            onLink = interactor.onLinkClicked,
            transition = interactor.transition
        )
        val onRightStart = remember(interactor, rightPage) {
            { interactor.didStartFillingCrossword(rightPage) }
        }
        PageItem(
            modifier = Modifier.absoluteBounds(placementAttributes.rightItemRect, density),
            provider = interactor.imageProvider,
            page = rightPage,
            zoom = interactor.zoom,
            windowSize = interactor.windowSize,
            onPuzzle = onRightStart,
            onLink = interactor.onLinkClicked,
            transition = interactor.transition
        )
        // One overlay spans both pages, so a spread shows a single border and a single bookmark
        // button.
        GridItemOverlay(
            modifier = Modifier.absoluteBounds(placementAttributes.leftItemRect.union(placementAttributes.rightItemRect), density),
            model = spread,
            interactor = interactor
        )
    }
}

@Composable
internal fun Swiper(
    state: EditionsReaderPagesState,
    modifier: Modifier = Modifier,
    analyticsCollector: AnalyticsCollector,
    onLinkClicked: (EditionsLink) -> Unit,
    edition: LegacyEdition,
    bookmarksGateway: BookmarksGateway?,
    physicalContentPadding: Padding,
) {
    val touchConnection = remember { TouchConnection() }

    // The padding is pushed into the state only when it changes, not on every recomposition.
    LaunchedEffect(physicalContentPadding) {
        state.updateContentPadding(physicalContentPadding)
    }

    val itemProvider = EditionsReaderPagesItemProvider(
        state = state,
        analyticsCollector = analyticsCollector,
        onLinkClicked = onLinkClicked,
        touchConnection = touchConnection,
        edition = edition,
        bookmarksGateway = bookmarksGateway,
    )
    LazyLayout(
        itemProvider = { itemProvider },
        modifier = modifier.pointerInput(
            Unit // keeping constant so that this scope isn't relaunched
        ) {
            // Pinch, pan, fling, taps and touch state all go to the pages state, which owns zoom
            // and layout offset. A pinch also records itself as the latest gesture before the zoom
            // is applied.
            detectZoomGesturesAndFling(
                connection = touchConnection,
                config = DetectZoomGesturesAndFlingConfig(
                    canConsumeGestures = { state.mode != Pages },
                ),
                onZoom = { centroid: Offset, pan: Offset, zoom: Float, _: Float ->
                    state.latestGesture = EditionsReaderGesture.Pinch
                    state.onZoom(centroid, zoom, pan)
                },
                onFling = state::onFling,
                onDrag = state::onDrag,
                onTap = state::onTap,
                onDoubleTap = state::onDoubleTap,
                onTouched = state::onTouched,
                onInteractionFinished = state::onInteractionFinished,
            )
        },
        measurePolicy = remember(state, itemProvider) {
            object : LazyLayoutMeasurePolicy {
                @OptIn(ExperimentalFoundationApi::class)
                override fun LazyLayoutMeasureScope.measure(constraints: Constraints): MeasureResult {
                    // Only the indexes the provider returns for the state's current boundaries are
                    // composed and measured. Every other item is left out of this pass.
                    val itemsIndexesInRange = itemProvider.getItemsIndexesInRange(state.getBoundaries(constraints))
                    val placeablesPerIndex = itemsIndexesInRange.associateWith {
                        val attributes = state.layoutInfo.value.attributes[it]
                        compose(it).map {
                            // Every child of an item is measured at exactly its rect size,
                            // truncated, so a rect 300.7 px wide measures as 300 px.
                            it.measure(
                                Constraints(
                                    minWidth = (attributes.rect.width).toInt(),
                                    maxWidth = (attributes.rect.width).toInt(),
                                    minHeight = (attributes.rect.height).toInt(),
                                    maxHeight = (attributes.rect.height).toInt(),
                                )
                            )
                        }
                    }
                    // The layout always takes the full incoming maximum size, whatever the items
                    // measure to.
                    return layout(
                        width = constraints.maxWidth,
                        height = constraints.maxHeight,
                    ) {
                        placeablesPerIndex.forEach {
                            val attributes = state.layoutInfo.value.attributes[it.key]
                            placeItem(state, attributes, it.value)
                        }
                    }
                }
            }
        },
    )
}

/**
 * Converts a pixel rect into a dp size and offset, so child content sits at the rect's position
 * inside its parent. At density 2, a rect with left 100 and width 400 gives an offset of 50 dp and
 * a width of 200 dp.
 */
private fun Modifier.absoluteBounds(rect: Rect, density: Density): Modifier =
    with(density) { size(width = rect.width.toDp(), height = rect.height.toDp())
        .absoluteOffset(x = rect.left.toDp(), y = rect.top.toDp()) }

private fun Placeable.PlacementScope.placeItem(state: EditionsReaderPagesState, attributes: ItemLayoutAttributes, placeables: List<Placeable>) {
    // Item rects are in layout coordinates, and subtracting layoutOffset turns them into on-screen
    // positions. A rect with left 1200 and an offset x of 1000 is placed at x 200. Each value is
    // truncated to Int separately.
    val xOffset = attributes.rect.left.toInt() - state.layoutOffset.x.toInt()
    val yOffset = attributes.rect.top.toInt() - state.layoutOffset.y.toInt()

    placeables.forEach { placeable ->
        placeable.place(xOffset, yOffset, zIndex = attributes.zIndex)
    }
}

/**
 * Returns the smallest rect covering both rects. The spread overlay uses it to span both pages, so
 * left pages (0..500) and right pages (500..1000) give 0..1000.
 */
private fun Rect.union(other: Rect): Rect {
    return Rect(
        left = minOf(left, other.left),
        top = minOf(top, other.top),
        right = maxOf(right, other.right),
        bottom = maxOf(bottom, other.bottom),
    )
}
