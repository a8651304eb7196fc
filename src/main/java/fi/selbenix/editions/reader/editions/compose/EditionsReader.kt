/*
 * Builds the edition reader screen. It keeps the latest reader model in saveable state and creates
 * a pages state that starts at the reading position held in the progress store. It then wires
 * several effect-only composables, which turn snapshot state and shared flows into analytics
 * events, memory trimming, progress saving, heatmap data and dynamic ad updates. Each helper
 * starts a coroutine with LaunchedEffect and passes the flow's values to a collector object. Ad
 * model updates come back through a callback that replaces the saved model and informs the host.
 * Link clicks are routed through the host's OpenLinkDelegate when one exists.
 */
package fi.selbenix.editions.reader.editions.compose

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.shared.OpenLinkDelegate
import fi.selbenix.editions.EditionsHolder
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.LegacyEdition
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.editions.ReadingProgressStore
import fi.selbenix.editions.reader.editions.ads.EditionsReaderDynamicAdsViewModelUpdater
import fi.selbenix.editions.reader.editions.analytics.AnalyticsCollector
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderGesture
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderOrientation
import fi.selbenix.editions.reader.editions.analytics.heatmap.EditionsHeatmapCollector
import fi.selbenix.editions.reader.editions.compose.layouts.LayoutUtils
import fi.selbenix.editions.reader.reflow.EditionsReflowReaderSession
import java.util.UUID
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.merge

/**
 * Root reader composable. pageEventsFlow carries trim-memory levels to TrimMemory.
 * adsViewModelUpdaterProvider is itself composable and is called on every recomposition with the
 * current model.
 */
@Composable
public fun EditionsReader(
    model: EditionsReaderModel,
    store: ReadingProgressStore,
    gateway: BookmarksGateway?,
    pageEventsFlow: SharedFlow<Int>,
    onEvent: (EditionsReaderEvent) -> Unit,
    onModelUpdated: (EditionsReaderModel) -> Unit,
    onBack: () -> Unit,
    heatmapCollector: EditionsHeatmapCollector?,
    adsViewModelUpdaterProvider: @Composable (EditionsReaderModel) -> EditionsReaderDynamicAdsViewModelUpdater?,
    reflowSession: EditionsReflowReaderSession? = null,
) {
    val context = LocalView.current.context
    val configuration = LocalConfiguration.current
    val orientation = analyticsOrientation(configuration)

    // The saved model is keyed by edition id and restored through EditionsReaderModelSaver. A new
    // model with a different id starts fresh. A new model with the same id is ignored here, so
    // after the first composition only ad updates replace latestModel.
    val latestModel = rememberSaveable(model.edition.id, stateSaver = EditionsReaderModelSaver(model)) {
        mutableStateOf(model)
    }

    // Starts at IntSize.Zero until the first layout pass reports a non-empty size for the pages;
    // rememberPagesState receives the updated value.
    val swiperSize = remember { mutableStateOf(IntSize.Zero) }
    val ksController = LocalSoftwareKeyboardController.current

    // UUID.fromString throws IllegalArgumentException if the edition id is not a valid UUID. The
    // stored index is read on every recomposition and mapped through contentIndexToIndex to get
    // the starting spread index.
    val currentEditionStorageIndex =
        latestModel.value.edition.id.let(UUID::fromString).let(store::currentPageIndex)
    val currentContentIndex = latestModel.value.contentIndexToIndex(currentEditionStorageIndex)
    val pagesState = rememberPagesState(
        model = latestModel.value,
        swiperSize = swiperSize.value,
        startSpreadIndex = currentContentIndex,
    )

    // The cast fails with ClassCastException for any item that is not a Page. The crossword event
    // is sent only when the page has a non-null content index, and it carries both the global
    // index and the content index.
    val analyticsCollector = AnalyticsCollector { item: Any? ->
        val page = item as Page
        val globalIndex = pagesState.value.indexForPosition(Position(page.id))
        val indexWithoutAds = pagesState.value.contentIndexForPosition(Position(page.id))
        indexWithoutAds?.let {
            onEvent(
                EditionsReaderEvent.DidStartFillingCrossword(
                    globalIndex,
                    indexWithoutAds,
                    orientation
                )
            )
        }
    }

    // Heatmap tracking is composed only when a collector is supplied.
    heatmapCollector?.let { heatmapCollector ->
        TrackHeatmapVisibility(
            state = pagesState.value,
            model = latestModel.value,
            collector = heatmapCollector
        )
    }

    val adsViewModelUpdater = adsViewModelUpdaterProvider(latestModel.value)

    DetectOrientationChanges(configuration, onEvent)
    DetectGridNavigationChanges(state = pagesState.value, orientation, onEvent)
    TrimMemory(pageEventsFlow, state = pagesState.value)
    OpenInitialPageEvent(state = pagesState.value, orientation, onEvent)
    // Ad updates overwrite latestModel, which recomposes the reader with the new model, and are
    // then passed on to the host.
    ListenToDynamicAdsUpdates(adsViewModelUpdater, state = pagesState.value) {
        latestModel.value = it
        onModelUpdated(it)
    }

    // In grid mode, back leaves the grid at the current position instead of closing the reader.
    BackHandler(enabled = true) {
        if (pagesState.value.mode == LayoutTransition.State.Grid) {
            pagesState.value.goToPositionFromTapOnGrid(pagesState.value.currentPosition)
        } else {
            onBack()
        }
    }

    // Remembered per context and onEvent. The delegate is looked up on each click, so the holder's
    // current delegate is always used. A null result, from a missing holder or delegate, opens the
    // link in-app just like InAppBrowser. Ignore is the only branch that sends no DidOpenLink
    // event.
    val onLinkClick = remember(context, onEvent) {
        { link: EditionsLink ->
            val delegate = getOpenLinkDelegate()
            when (delegate?.onOpenAdLink(link.url.toString())) {
                is OpenLinkDelegate.Action.InAppBrowser -> {
                    Log.debug { "Opening link in in-app browser: ${link.url}" }
                    CommonIntentLauncher.openUrl(link.url.toString(), context)
                    onEvent(EditionsReaderEvent.DidOpenLink(link))
                }

                is OpenLinkDelegate.Action.ExternalBrowser -> {
                    Log.debug { "Opening link in external browser: ${link.url}" }
                    CommonIntentLauncher.openUrlInExternalBrowser(link.url.toString(), context)
                    onEvent(EditionsReaderEvent.DidOpenLink(link))
                }

                is OpenLinkDelegate.Action.HandledByHost -> {
                    Log.debug { "Letting host handle link: ${link.url}" }
                    onEvent(EditionsReaderEvent.DidOpenLink(link))
                }

                is OpenLinkDelegate.Action.Ignore -> {
                    Log.debug { "Link ignored by host: ${link.url}" }
                }

                null -> {
                    CommonIntentLauncher.openUrl(link.url.toString(), context)
                    onEvent(EditionsReaderEvent.DidOpenLink(link))
                }
            }
        }
    }

    MaterialTheme {
        Box(
            Modifier
                .background(Color.Black, RectangleShape)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Emits no UI. It only launches the position and spread-index collectors for the
            // current pages state.
            CaptureSwiperEvents(
                pagesState.value, orientation, adsViewModelUpdater, store, onEvent,
                latestModel.value.edition,
                ksController,
            )
            // The IME inset padding shrinks this box while the keyboard is shown. The pages inside
            // are then measured smaller, and onGloballyPositioned reports the new size.
            Box(
                Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.ime),
                contentAlignment = Alignment.TopStart
            ) {
                // onToggleFullGrid sets latestGesture to Tap before calling goToGrid. This order
                // matters because DetectGridNavigationChanges reads latestGesture when the mode
                // turns to Grid.
                EditionsReaderPages(
                    model = latestModel.value,
                    state = pagesState.value,
                    modifier = Modifier
                        .fillMaxSize()
                        .onGloballyPositioned { coordinates ->
                            // Only non-empty sizes that differ from the current one are applied
                            if (pagesState.value.swiperSize != coordinates.size &&
                                 coordinates.size.width > 0 &&
                                 coordinates.size.height > 0) {
                                // Both copies of the size are updated: the local state that feeds
                                // rememberPagesState and the state's own size. For example, if the
                                // keyboard drops the height from 2000 to 1200, the new size is
                                // applied, while a 0-height size reported mid-layout is skipped.
                                swiperSize.value = coordinates.size
                                pagesState.value.updateSize(coordinates.size)
                            }
                        },
                    onToggleFullGrid = {
                        pagesState.value.latestGesture = EditionsReaderGesture.Tap
                        pagesState.value.goToGrid()
                        ksController?.hide()
                    },
                    analyticsCollector = analyticsCollector,
                    edition = latestModel.value.edition,
                    bookmarksGateway = gateway,
                    onEvent = onEvent,
                    onBack = onBack,
                    onLinkClicked = onLinkClick,
                    reflowSession = reflowSession,
                )
            }
        }
    }

}

/**
 * Sends DidNavigateToGridView when the observed mode is Grid. The gesture is read at that moment,
 * not when the mode changed.
 */
@Composable
fun DetectGridNavigationChanges(
    state: EditionsReaderPagesState,
    orientation: EditionsReaderOrientation,
    onEvent: (EditionsReaderEvent) -> Unit
) {
    // Observes state.mode through the snapshot system and passes the values to
    // CollectWithInitialSkip.
    val modeFlow = snapshotFlow { state.mode }
    CollectWithInitialSkip(modeFlow) { mode ->
        if (mode == LayoutTransition.State.Grid) {
            onEvent(EditionsReaderEvent.DidNavigateToGridView(state.latestGesture, orientation))
        }
    }
}

@Composable
fun DetectOrientationChanges(
    configuration: Configuration,
    onEvent: (EditionsReaderEvent) -> Unit
) {
    val orientationFlow = snapshotFlow { configuration.orientation }
    // The emitted value is not used. The analytics orientation is recomputed from the
    // configuration.
    CollectWithInitialSkip(orientationFlow) {
        val orientation = analyticsOrientation(configuration)
        onEvent(EditionsReaderEvent.DidRotateToOrientation(orientation))
    }
}

/**
 * The effect is keyed only on the flow, so the TrimMemoryCollector keeps the state captured at
 * launch until the flow instance changes.
 */
@Composable
fun TrimMemory(onTrimMemoryFlow: SharedFlow<Int>, state: EditionsReaderPagesState) {
    LaunchedEffect(onTrimMemoryFlow) {
        onTrimMemoryFlow.collect(
            TrimMemoryCollector(
                state = state,
            )
        )
    }
}

/**
 * Launches two independent coroutines keyed on the state's two shared flows. The other arguments
 * are captured when each effect starts.
 */
@Composable
fun CaptureSwiperEvents(
    state: EditionsReaderPagesState,
    orientation: EditionsReaderOrientation,
    adsViewModelUpdater: EditionsReaderDynamicAdsViewModelUpdater?,
    store: ReadingProgressStore,
    onEvent: (EditionsReaderEvent) -> Unit,
    edition: LegacyEdition,
    ksController: SoftwareKeyboardController?
) {
    LaunchedEffect(state.currentPositionSharedFlow) {
        // distinctUntilChanged drops repeated positions, so progress saving and navigation events
        // run once per actual position change.
        state.currentPositionSharedFlow.distinctUntilChanged().collect(
            SwiperEventCollector(
                state = state,
                onEvent = onEvent,
                orientation = orientation,
                keyboardController = ksController,
                progressStore = store,
                edition = edition,
            )
        )
    }
    LaunchedEffect(state.currentSpreadIndexSharedFlow) {
        // The ads collector runs once per change of spread index and receives the updater even
        // when it is null.
        state.currentSpreadIndexSharedFlow.distinctUntilChanged().collect(
            DynamicAdsNavigationCollector(
                adsViewModelUpdater
            )
        )
    }
}

@Composable
fun TrackHeatmapVisibility(
    state: EditionsReaderPagesState,
    model: EditionsReaderModel,
    collector: EditionsHeatmapCollector,
) {
    // The snapshot block reads layoutInfo.value each time, so replacing the layout info is also
    // observed.
    val layoutInfo = state.layoutInfo
    LaunchedEffect(state, model) {
        // Combines offset, per-spread zoom and rect, transition state and swiper size into one
        // value. distinctUntilChanged suppresses emissions when none of these changed.
        val heatmapLoggingInputs = snapshotFlow {
            HeatmapTrackingState(
                layoutInfo.value.offsetState.value,
                layoutInfo.value.attributes.map { it.zoom },
                layoutInfo.value.attributes.map { it.rect },
                layoutInfo.value.transition.state,
                state.swiperSize.toSize(),
            )
        }.distinctUntilChanged()
        // The collector is triggered either by a layout change or by a completed viewport
        // interaction. The effect restarts when state or model changes.
        merge(
            heatmapLoggingInputs,
            state.viewportInteractionCompletedFlow
        ).collect(
            HeatmapVisibilityCollector(state, collector, model, layoutInfo)
        )
    }
}

@Composable
fun OpenInitialPageEvent(
    state: EditionsReaderPagesState,
    orientation: EditionsReaderOrientation,
    onEvent: (EditionsReaderEvent) -> Unit
) {
    // Saved across configuration changes, so the initial page event is sent once per saved reader
    // instance, not after each rotation.
    val firstRun = rememberSaveable { mutableStateOf(true) }
    // Setting firstRun to false changes the key and restarts this effect, and the early return
    // makes that second run do nothing.
    LaunchedEffect(firstRun.value) {
        if (!firstRun.value) return@LaunchedEffect
        firstRun.value = false
        val globalIndex = state.indexForPosition(state.currentPosition)
        val spreadIndex = state.spreadIndexForPosition(state.currentPosition)
        // The spread containing the current position decides which navigation event
        // navigationEventForSpread builds.
        val spread = state.spreads[spreadIndex]
        onEvent(navigationEventForSpread(state, spread, globalIndex, orientation))
    }
}

/**
 * Does nothing when there is no updater. Otherwise the collection restarts only when state
 * changes, not when the updater changes.
 */
@Composable
fun ListenToDynamicAdsUpdates(
    adsViewModelUpdater: EditionsReaderDynamicAdsViewModelUpdater?,
    state: EditionsReaderPagesState,
    onModelUpdated: (EditionsReaderModel) -> Unit
) {
    adsViewModelUpdater?.let {
        LaunchedEffect(state) {
            adsViewModelUpdater.viewModelSharedFlow.distinctUntilChanged().collect(
                DynamicAdsModelCollector(state, onModelUpdated)
            )
        }
    }
}

/**
 * Returns null when EditionsHolder has no instance, and the click handler treats that like an
 * in-app browser link.
 */
private fun getOpenLinkDelegate(): OpenLinkDelegate? {
    return EditionsHolder.instance?.openLinkDelegate
}
